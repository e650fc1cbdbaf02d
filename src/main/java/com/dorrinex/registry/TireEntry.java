package com.dorrinex.registry;

import com.dorrinex.DorriNex;
import com.dorrinex.item.TireItem;
import com.dorrinex.physics.spec.TireSpec;

import dev.ryanhcode.offroad.content.components.TireLike;
import dev.ryanhcode.offroad.index.OffroadDataComponents;

import java.util.Optional;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

/**
 * A fitted tire: the physics compound to apply to its contact patch ({@link TireSpec}),
 * suspension design values, and how it renders.
 */
public record TireEntry(
        ResourceKey<TireSpec> compound,
        double designMassKg,
        float radius,
        Vec3 rotation,
        Vec3 offset,
        Optional<ResourceLocation> model,
        float minimumFriction,
        float verticalDeflection,
        float verticalDampingRatio,
        float mass,
        float width,
        Optional<ResourceLocation> item) {

    public static final float DEFAULT_VERTICAL_DEFLECTION = 0.035F;
    public static final float DEFAULT_VERTICAL_DAMPING = 0.06F;

    /** The design load for this entry's design mass. */
    public float designLoad() {
        return designLoad(designMassKg);
    }

    /** The suspension design load for a design mass: {@code mass * 11 / 4}. */
    public static float designLoad(double designMassKg) {
        // 400 kg gives a design load of 1100. The float cast can make the round trip through
        // designMassKg inexact.
        return (float) (designMassKg * 11.0 / 4.0);
    }

    /** Inverse of {@link #designLoad(double)}. */
    public static double designMassKg(float designLoad) {
        return designLoad * 4.0 / 11.0;
    }

    /** Vertical rate from the travel contract: {@code designLoad} already carried at
     *  {@code deflectionFraction} of the radius. Both factors are clamped away from zero so
     *  the rate stays finite. */
    public static double verticalRate(double designLoad, double radius, double deflectionFraction) {
        // Zero or negative inputs are treated as 0.0001. A load of 1100 on radius 0.35 at fraction
        // 0.035 sinks 0.01225, giving a rate of about 89796.
        double sink = Math.max(0.0001, deflectionFraction) * Math.max(0.0001, radius);
        return designLoad / sink;
    }

    /** The offroad tire presentation. */
    public TireLike art() {
        // A missing model is passed on as null.
        return new TireLike(radius, rotation, offset, model.orElse(null), minimumFriction);
    }

    /** The carrier item: the configured item if it is a {@link TireItem}, else the racing tire. */
    public Item carrier() {
        // An unknown item id, or one that is not a TireItem, falls back to the racing tire.
        return item.flatMap(BuiltInRegistries.ITEM::getOptional)
                .filter(i -> i instanceof TireItem)
                .orElse(DorriNex.RACING_TIRE.get());
    }

    /** A fresh carrier stack fitted with {@code id}. */
    public ItemStack asStack(ResourceLocation id) {
        return asStack(carrier(), id);
    }

    public ItemStack asStack(Item carrier, ResourceLocation id) {
        ItemStack stack = new ItemStack(carrier);
        fit(stack, id);
        return stack;
    }

    /** Stamps the presentation + physics onto {@code stack}. */
    public void fit(ItemStack stack, ResourceLocation id) {
        // Writing the compound id means the stack is never treated as foreign. Every component is
        // overwritten, including any the stack already had.
        stack.set(DorriNex.TIRE, id);
        stack.set(DorriNex.TIRE_COMPOUND, compound.location());
        stack.set(DorriNex.TIRE_DESIGN_LOAD, designLoad());
        stack.set(DorriNex.TIRE_VERTICAL_DEFLECTION, verticalDeflection);
        stack.set(DorriNex.TIRE_VERTICAL_DAMPING, verticalDampingRatio);
        stack.set(DorriNex.TIRE_MASS, mass);
        stack.set(DorriNex.TIRE_WIDTH, width);
        stack.set(OffroadDataComponents.TIRE, art());
    }
}
