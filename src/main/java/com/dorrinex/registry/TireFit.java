package com.dorrinex.registry;

import com.dorrinex.DorriNex;

import dev.ryanhcode.offroad.content.components.TireLike;
import dev.ryanhcode.offroad.index.OffroadDataComponents;

import net.minecraft.world.item.ItemStack;

/**
 * Every value a {@link TireEntry} can fit to a tyre, as one field set.
 * {@link #of(TireEntry)} reads a tyre entry, {@link #of(ItemStack)} reads the
 * values stored on a stack; {@link #fit} writes the set onto a stack.
 *
 * @param designMassKg per-tyre mass the tyre is rated at
 * @param radius       rolling radius in blocks ({@link dev.ryanhcode.offroad.content.components.TireLike})
 * @param verticalDeflection deflection at the rated load
 * @param verticalDampingRatio tyre-carcass damping, not body damping
 * @param mass        tyre mass
 * @param width       tyre width
 */
public record TireFit(
        double designMassKg, float radius,
        float verticalDeflection, float verticalDampingRatio,
        float mass, float width) {

    /**
     * Copies the entry's six values as they are, with none of the rounding or defaults that
     * of(ItemStack) applies.
     */
    public static TireFit of(TireEntry entry) {
        return new TireFit(
                entry.designMassKg(), entry.radius(),
                entry.verticalDeflection(), entry.verticalDampingRatio(),
                entry.mass(), entry.width());
    }

    /** Reads the values stored on {@code stack}; missing ones take their defaults. */
    public static TireFit of(final ItemStack stack) {
        // The mass is derived from the stored design load and rounded to
        // three decimals to drop float noise.
        final float load = stack.getOrDefault(DorriNex.TIRE_DESIGN_LOAD, 0F);
        // Rounds to three decimals, e.g. 812.34567 becomes 812.346. A stack with no stored load
        // reads as 0 here.
        final double kg = Math.round(TireEntry.designMassKg(load) * 1000.0) / 1000.0;

        final TireLike art = stack.get(OffroadDataComponents.TIRE);
        // A stack without tyre art reads as radius 1.
        return new TireFit(
                kg, art != null ? art.radius() : 1F,
                stack.getOrDefault(DorriNex.TIRE_VERTICAL_DEFLECTION, TireEntry.DEFAULT_VERTICAL_DEFLECTION),
                stack.getOrDefault(DorriNex.TIRE_VERTICAL_DAMPING,    TireEntry.DEFAULT_VERTICAL_DAMPING),
                stack.getOrDefault(DorriNex.TIRE_MASS,       0F),
                stack.getOrDefault(DorriNex.TIRE_WIDTH,      0F));
    }

    /**
     * Writes the set onto {@code stack}; the design mass is stored as its
     * design load, and the tyre art is replaced only when the radius changes.
     */
    public void fit(final ItemStack stack) {
        // The mass is stored as a load, so reading it back through of(ItemStack) rounds it again
        // and may not return exactly designMassKg.
        stack.set(DorriNex.TIRE_DESIGN_LOAD,           TireEntry.designLoad(designMassKg));
        stack.set(DorriNex.TIRE_VERTICAL_DEFLECTION,   verticalDeflection);
        stack.set(DorriNex.TIRE_VERTICAL_DAMPING,      verticalDampingRatio);
        stack.set(DorriNex.TIRE_MASS,                  mass);
        stack.set(DorriNex.TIRE_WIDTH,                 width);

        final TireLike art = stack.get(OffroadDataComponents.TIRE);
        // Without tyre art the radius is never written. The comparison is exact on floats, and
        // every other art field is copied unchanged.
        if (art != null && art.radius() != radius)
            stack.set(OffroadDataComponents.TIRE, new TireLike(
                    radius, art.rotation(), art.offset(), art.model(), art.minimumFriction()));
    }
}
