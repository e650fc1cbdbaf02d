// Stand-in for NeoForge's IFluidHandler (host API): only the members the mod calls.
package net.neoforged.neoforge.fluids.capability;

import net.neoforged.neoforge.fluids.FluidStack;

public interface IFluidHandler {

    int getTanks();

    /** The tank's contents; callers must not modify the returned stack. */
    FluidStack getFluidInTank(int tank);

    /** Fills from {@code resource}; returns the amount filled (or that would be, when simulating). */
    int fill(FluidStack resource, FluidAction action);

    /** Drains up to {@code resource}'s amount of that fluid; returns what was (or would be) drained. */
    FluidStack drain(FluidStack resource, FluidAction action);

    enum FluidAction {
        EXECUTE,
        SIMULATE;

        public boolean execute() {
            return this == EXECUTE;
        }
    }
}
