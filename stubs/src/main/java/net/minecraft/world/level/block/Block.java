// Stand-in for Minecraft's Block (host API): only the members the mod calls.
package net.minecraft.world.level.block;

import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;

import org.jetbrains.annotations.Nullable;

public class Block extends BlockBehaviour {
    protected final StateDefinition<Block, BlockState> stateDefinition;
    private BlockState defaultState;

    public Block(Properties properties) {
        super(properties);
        StateDefinition.Builder<Block, BlockState> builder = new StateDefinition.Builder<>(this);
        createBlockStateDefinition(builder);
        stateDefinition = builder.create(BlockState::new);
        registerDefaultState(stateDefinition.any());
    }

    /** Adds the block's state properties; none unless overridden. */
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
    }

    protected final void registerDefaultState(BlockState state) {
        defaultState = state;
    }

    public final BlockState defaultBlockState() {
        return defaultState;
    }

    /** The state a player places; the default state unless overridden. */
    public @Nullable BlockState getStateForPlacement(BlockPlaceContext context) {
        return defaultBlockState();
    }

    public StateDefinition<Block, BlockState> getStateDefinition() {
        return stateDefinition;
    }
}
