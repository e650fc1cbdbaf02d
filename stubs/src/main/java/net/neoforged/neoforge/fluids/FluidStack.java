// Stand-in for NeoForge's FluidStack (host API): only the members the mod calls.
package net.neoforged.neoforge.fluids;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;

/** A fluid and an amount in millibuckets. Stand-in stacks carry no data components. */
public final class FluidStack {
    public static final FluidStack EMPTY = new FluidStack(Fluids.EMPTY, 0);

    private final Fluid fluid;
    private int amount;

    public FluidStack(Fluid fluid, int amount) {
        this.fluid = fluid;
        this.amount = amount;
    }

    public Fluid getFluid() {
        return isEmpty() ? Fluids.EMPTY : fluid;
    }

    /** Whether the fluid is in the tag, as last bound in {@link BuiltInRegistries#FLUID}. */
    public boolean is(TagKey<Fluid> tag) {
        return BuiltInRegistries.FLUID.getTag(tag).map(set -> set.contains(getFluid())).orElse(false);
    }

    public int getAmount() {
        return isEmpty() ? 0 : amount;
    }

    public void shrink(int by) {
        amount -= by;
    }

    public void grow(int by) {
        amount += by;
    }

    public boolean isEmpty() {
        return this == EMPTY || fluid == Fluids.EMPTY || amount <= 0;
    }

    public FluidStack copyWithAmount(int amount) {
        return isEmpty() ? EMPTY : new FluidStack(fluid, amount);
    }

    public static boolean isSameFluidSameComponents(FluidStack a, FluidStack b) {
        return a.getFluid() == b.getFluid();
    }
}
