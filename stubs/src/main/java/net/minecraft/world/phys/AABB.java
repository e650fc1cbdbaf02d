// Stand-in for Minecraft's AABB (host API): only the members the mod calls.
package net.minecraft.world.phys;

import net.minecraft.core.BlockPos;

/** An axis-aligned box. */
public class AABB {
    private final double minX;
    private final double minY;
    private final double minZ;
    private final double maxX;
    private final double maxY;
    private final double maxZ;

    /** The box of the block at {@code pos}. */
    public AABB(BlockPos pos) {
        minX = pos.getX();
        minY = pos.getY();
        minZ = pos.getZ();
        maxX = minX + 1.0;
        maxY = minY + 1.0;
        maxZ = minZ + 1.0;
    }

    /** The squared distance from {@code point} to the nearest point of the box; 0 inside it. */
    public double distanceToSqr(Vec3 point) {
        double dx = Math.max(Math.max(minX - point.x, point.x - maxX), 0.0);
        double dy = Math.max(Math.max(minY - point.y, point.y - maxY), 0.0);
        double dz = Math.max(Math.max(minZ - point.z, point.z - maxZ), 0.0);
        return dx * dx + dy * dy + dz * dz;
    }
}
