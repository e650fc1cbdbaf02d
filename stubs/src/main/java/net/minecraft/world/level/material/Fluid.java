// Stand-in for Minecraft's Fluid (host API): a fluid kind, registered in BuiltInRegistries.FLUID.
package net.minecraft.world.level.material;

public class Fluid {
}
