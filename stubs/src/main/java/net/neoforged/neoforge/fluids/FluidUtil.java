// Stand-in for NeoForge's FluidUtil (host API): only the members the mod calls.
package net.neoforged.neoforge.fluids;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;

import org.jetbrains.annotations.Nullable;

public final class FluidUtil {

    private FluidUtil() {
    }

    /**
     * The fluid handler at {@code pos} facing {@code side}. Here a block entity that is itself an
     * {@link IFluidHandler} is the block's fluid capability, on every side.
     */
    public static Optional<IFluidHandler> getFluidHandler(Level level, BlockPos pos, @Nullable Direction side) {
        return level.getBlockEntity(pos) instanceof IFluidHandler handler ? Optional.of(handler) : Optional.empty();
    }
}
