// Stand-in for Create's FluidTankBlock (host API): a one-block fluid tank, for the example and tests to fuel engines from.
package com.simibubi.create.content.fluids.tank;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Unlike Create's tanks, these blocks never join into a larger multiblock tank. Each block keeps
 * its own separate tank.
 */
public class FluidTankBlock extends Block implements EntityBlock {
    public static final FluidTankBlock FLUID_TANK = Registry.register(BuiltInRegistries.BLOCK,
            ResourceLocation.fromNamespaceAndPath("create", "fluid_tank"), new FluidTankBlock(Properties.of()));
    public static final BlockEntityType<FluidTankBlockEntity> TYPE =
            BlockEntityType.Builder.of(FluidTankBlockEntity::new, FLUID_TANK).build(null);

    public FluidTankBlock(Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new FluidTankBlockEntity(pos, state);
    }
}
