// Stand-in for NeoForge's FluidTank (host API): one tank that holds, fills and drains one fluid.
package net.neoforged.neoforge.fluids.capability.templates;

import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;

public class FluidTank implements IFluidHandler {
    protected FluidStack fluid = FluidStack.EMPTY;
    protected int capacity;

    public FluidTank(int capacity) {
        this.capacity = capacity;
    }

    @Override
    public int getTanks() {
        return 1;
    }

    @Override
    public FluidStack getFluidInTank(int tank) {
        return fluid;
    }

    @Override
    public int fill(FluidStack resource, FluidAction action) {
        // NeoForge's FluidTank also rejects fluids its validator refuses; this stub has no
        // validator, so any fluid fills an empty tank.
        if (resource.isEmpty() || !fluid.isEmpty() && !FluidStack.isSameFluidSameComponents(fluid, resource)) return 0;
        int filled = Math.min(capacity - fluid.getAmount(), resource.getAmount());
        if (action.execute() && filled > 0) {
            if (fluid.isEmpty()) fluid = resource.copyWithAmount(filled);
            else fluid.grow(filled);
        }
        return filled;
    }

    @Override
    public FluidStack drain(FluidStack resource, FluidAction action) {
        if (resource.isEmpty() || !FluidStack.isSameFluidSameComponents(resource, fluid)) return FluidStack.EMPTY;
        return drain(resource.getAmount(), action);
    }

    public FluidStack drain(int maxDrain, FluidAction action) {
        int drained = Math.min(fluid.getAmount(), maxDrain);
        FluidStack stack = fluid.copyWithAmount(drained);
        // NeoForge's tank calls onContentsChanged after an executed fill or drain; this stub has
        // no such hook.
        if (action.execute() && drained > 0) {
            fluid.shrink(drained);
            if (fluid.isEmpty()) fluid = FluidStack.EMPTY;
        }
        return stack;
    }
}
