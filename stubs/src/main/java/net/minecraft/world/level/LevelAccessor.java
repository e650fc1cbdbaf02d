// Stand-in for Minecraft's LevelAccessor (host API): the world type Create's link network is keyed by.
package net.minecraft.world.level;

public interface LevelAccessor {
}
