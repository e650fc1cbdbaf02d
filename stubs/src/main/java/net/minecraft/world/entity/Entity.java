// Stand-in for Minecraft's Entity (host API): only the members the mod calls.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    private final Level level;
    private final UUID uuid = UUID.randomUUID();
    private Vec3 position = Vec3.ZERO;

    protected Entity(Level level) {
        this.level = level;
    }

    public Level level() {
        return level;
    }

    public UUID getUUID() {
        return uuid;
    }

    /** Where the entity's feet are, in the world. */
    public Vec3 position() {
        return position;
    }

    public void setPos(double x, double y, double z) {
        position = new Vec3(x, y, z);
    }

    /** The eyes stand a player's 1.62 blocks above the feet: every entity here stands upright. */
    public Vec3 getEyePosition() {
        return new Vec3(position.x, position.y + 1.62, position.z);
    }
}
