// Stand-in for Minecraft's Block (host API): only the members the mod calls.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public class Block extends BlockBehaviour {
    private final BlockState defaultState = new BlockState(this);

    public Block(Properties properties) {
        super(properties);
    }

    public final BlockState defaultBlockState() {
        return defaultState;
    }
}
