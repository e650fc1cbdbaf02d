package com.dorrinex.block;

import com.dorrinex.DorriNex;
import com.dorrinex.block.entity.SteeringWheelBlockEntity;
import com.dorrinex.menu.PartMenus;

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

/** The steering wheel block a player drives a car from. */
public class SteeringWheelBlock extends Block implements EntityBlock {

    public SteeringWheelBlock(Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new SteeringWheelBlockEntity(pos, state);
    }

    @Override
    @Nullable
    @SuppressWarnings("unchecked")
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        return level.isClientSide || type != DorriNex.STEERING_WHEEL_BE.get() ? null
                : (BlockEntityTicker<T>) (BlockEntityTicker<SteeringWheelBlockEntity>) SteeringWheelBlockEntity::serverTick;
    }

    /** Used with an empty hand: the server opens the part screen. */
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        if (player instanceof ServerPlayer serverPlayer) PartMenus.openPartScreen(serverPlayer, pos);
        return InteractionResult.sidedSuccess(level.isClientSide);
    }
}
