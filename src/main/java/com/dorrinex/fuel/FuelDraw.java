/*
 * Takes fuel from fluid handlers on the six blocks around a position, or counts how much fuel they
 * hold. Both methods go through the faces in Direction order and ask each neighbour for its
 * handler on the side that faces this block. They look at every tank of that handler and keep only
 * fluids that FuelRules.accepts. drain stops at the first tank that gives exactly the requested
 * amount of the same fluid. inReach only adds up tank contents and changes nothing.
 */
package com.dorrinex.fuel;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.FluidUtil;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;

/** Draws accepted fuel from fluid handlers on the six neighbouring faces; a partial drain is put back. */
public final class FuelDraw {
    private FuelDraw() {}

    /** Drains {@code millibuckets} of accepted fuel from any handler face, trying faces (and tanks) in order. */
    public static boolean drain(Level level, BlockPos pos, int millibuckets) {
        // Faces are tried in Direction.values() order and the method returns on the first success,
        // so earlier faces are drained first.
        for (Direction face : Direction.values()) {
            IFluidHandler handler = FluidUtil.getFluidHandler(level, pos.relative(face), face.getOpposite()).orElse(null);
            if (handler == null) continue;
            for (int i = 0; i < handler.getTanks(); i++) {
                FluidStack stored = handler.getFluidInTank(i);
                // The request keeps the tank's fluid and components and swaps in the requested
                // amount, so the handler is asked for exactly this fluid.
                FluidStack request = stored.copyWithAmount(millibuckets);
                if (!FuelRules.accepts(request)) continue;
                FluidStack simulated = handler.drain(request, IFluidHandler.FluidAction.SIMULATE);
                // The simulated drain comes first so that a tank that would give too little, or a
                // different fluid, is skipped without being touched.
                if (simulated.getAmount() != millibuckets || !FluidStack.isSameFluidSameComponents(request, simulated)) continue;
                FluidStack drained = handler.drain(request, IFluidHandler.FluidAction.EXECUTE);
                // A real drain can still differ from the simulated one. Whatever did come out is
                // filled back before the next tank is tried. For example, asking for 100 mB and
                // getting 60 mB puts the 60 mB back.
                if (drained.getAmount() != millibuckets || !FluidStack.isSameFluidSameComponents(request, drained)) {
                    if (!drained.isEmpty()) handler.fill(drained, IFluidHandler.FluidAction.EXECUTE);
                    continue;
                }
                return true;
            }
        }
        return false;
    }

    /** Total accepted fuel (mB) readable from any face. */
    public static int inReach(Level level, BlockPos pos) {
        int total = 0;
        for (Direction face : Direction.values()) {
            IFluidHandler handler = FluidUtil.getFluidHandler(level, pos.relative(face), face.getOpposite()).orElse(null);
            if (handler == null) continue;
            for (int i = 0; i < handler.getTanks(); i++) {
                FluidStack stored = handler.getFluidInTank(i);
                // The whole amount of each accepted tank counts, whether or not that handler would
                // let it be drained.
                if (FuelRules.accepts(stored)) total += stored.getAmount();
            }
        }
        return total;
    }
}
