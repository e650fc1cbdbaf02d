// Stand-in for Minecraft's Blocks (host API): only air, the empty block, and stone for ground.
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockBehaviour;

public final class Blocks {
    public static final Block AIR = Registry.register(BuiltInRegistries.BLOCK,
            ResourceLocation.fromNamespaceAndPath("minecraft", "air"), new Block(BlockBehaviour.Properties.of()));
    public static final Block STONE = Registry.register(BuiltInRegistries.BLOCK,
            ResourceLocation.fromNamespaceAndPath("minecraft", "stone"), new Block(BlockBehaviour.Properties.of()));

    private Blocks() {
    }
}
