package com.dorrinex.fuel;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.material.Fluid;
import net.neoforged.neoforge.fluids.FluidStack;

/** What an engine burns: any fluid in the {@code dorrinex:fuel} fluid tag, which datapacks can extend. */
public final class FuelRules {
    public static final TagKey<Fluid> FUEL = TagKey.create(Registries.FLUID, ResourceLocation.fromNamespaceAndPath("dorrinex", "fuel"));

    private FuelRules() {}

    public static boolean accepts(FluidStack stack) {
        return stack.is(FUEL);
    }
}
