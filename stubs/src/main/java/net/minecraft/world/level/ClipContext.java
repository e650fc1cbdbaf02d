// Stand-in for Minecraft's ClipContext (host API): a ray cast's segment and what it collides with.
package net.minecraft.world.level;

import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;

/** Every block here is a full cube, so the block and fluid modes only name the host's choice. */
public class ClipContext {
    private final Vec3 from;
    private final Vec3 to;

    public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, CollisionContext collisionContext) {
        this.from = from;
        this.to = to;
    }

    public Vec3 getFrom() {
        return from;
    }

    public Vec3 getTo() {
        return to;
    }

    public enum Block {
        COLLIDER
    }

    public enum Fluid {
        NONE
    }
}
