// Stand-in for Create's FluidTankBlockEntity (host API): one tank of 8 buckets, itself the block's fluid handler.
package com.simibubi.create.content.fluids.tank;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.fluids.capability.templates.FluidTank;

public class FluidTankBlockEntity extends BlockEntity implements IFluidHandler {
    public static final int CAPACITY = 8000;
    /**
     * This tank's fluid is never written to or read from the block entity's saved data, unlike
     * Create's tanks, which keep their contents.
     */
    private final FluidTank tank = new FluidTank(CAPACITY);

    public FluidTankBlockEntity(BlockPos pos, BlockState state) {
        super(FluidTankBlock.TYPE, pos, state);
    }

    @Override
    public int getTanks() {
        return tank.getTanks();
    }

    @Override
    public FluidStack getFluidInTank(int index) {
        return tank.getFluidInTank(index);
    }

    @Override
    public int fill(FluidStack resource, FluidAction action) {
        return tank.fill(resource, action);
    }

    @Override
    public FluidStack drain(FluidStack resource, FluidAction action) {
        return tank.drain(resource, action);
    }
}
