package com.dorrinex.block;

import com.dorrinex.menu.PartMenus;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

/**
 * A car part block (engine, suspension, steering wheel): it holds the part's block entity, ticks
 * it on the server, and opens the part screen when used with an empty hand. Which engine kind an
 * engine block is follows from the block ({@link com.dorrinex.registry.EngineKind}).
 */
public class PartBlock<E extends BlockEntity> extends Block implements EntityBlock {
    private final Supplier<BlockEntityType<E>> type;
    private final BlockEntityTicker<E> serverTicker;

    public PartBlock(Properties properties, Supplier<BlockEntityType<E>> type, BlockEntityTicker<E> serverTicker) {
        super(properties);
        this.type = type;
        this.serverTicker = serverTicker;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return type.get().create(pos, state);
    }

    @Override
    @Nullable
    @SuppressWarnings("unchecked")
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        return level.isClientSide || type != this.type.get() ? null : (BlockEntityTicker<T>) serverTicker;
    }

    /** Used with an empty hand: the server opens the part screen. */
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        if (player instanceof ServerPlayer serverPlayer) PartMenus.openPartScreen(serverPlayer, pos);
        return InteractionResult.sidedSuccess(level.isClientSide);
    }
}
