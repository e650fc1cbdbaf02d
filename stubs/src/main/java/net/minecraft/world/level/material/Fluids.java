// Stand-in for Minecraft's Fluids (host API): only the empty fluid, water and lava.
package net.minecraft.world.level.material;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public final class Fluids {
    public static final Fluid EMPTY = Registry.register(BuiltInRegistries.FLUID,
            ResourceLocation.fromNamespaceAndPath("minecraft", "empty"), new Fluid());
    /**
     * Plain Fluid objects here; Minecraft's water and lava are flowing fluid subclasses.
     */
    public static final Fluid WATER = Registry.register(BuiltInRegistries.FLUID,
            ResourceLocation.fromNamespaceAndPath("minecraft", "water"), new Fluid());
    public static final Fluid LAVA = Registry.register(BuiltInRegistries.FLUID,
            ResourceLocation.fromNamespaceAndPath("minecraft", "lava"), new Fluid());

    private Fluids() {
    }
}
