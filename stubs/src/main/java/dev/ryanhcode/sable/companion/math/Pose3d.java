// Stand-in for Sable's Pose3d (host API): where a sub-level's plot sits in the world.
package dev.ryanhcode.sable.companion.math;

import net.minecraft.world.phys.Vec3;

import org.joml.Quaterniond;
import org.joml.Vector3d;

/** world = orientation · (plot − rotationPoint) + position. */
public final class Pose3d {
    private final Vector3d position = new Vector3d();
    private final Quaterniond orientation = new Quaterniond();
    private final Vector3d rotationPoint = new Vector3d();

    /** World position of the rotation point. */
    public Vector3d position() {
        return position;
    }

    public Quaterniond orientation() {
        return orientation;
    }

    /** The plot point the body turns about (its centre of mass). */
    public Vector3d rotationPoint() {
        return rotationPoint;
    }

    /** Plot to world, in place. */
    public Vector3d transformPosition(Vector3d plotPos) {
        return orientation.transform(plotPos.sub(rotationPoint)).add(position);
    }

    public Vec3 transformPosition(Vec3 plotPos) {
        Vector3d world = transformPosition(new Vector3d(plotPos.x, plotPos.y, plotPos.z));
        return new Vec3(world.x, world.y, world.z);
    }

    /** World to plot. */
    public Vec3 transformPositionInverse(Vec3 worldPos) {
        Vector3d plot = orientation.transformInverse(new Vector3d(worldPos.x, worldPos.y, worldPos.z).sub(position)).add(rotationPoint);
        return new Vec3(plot.x, plot.y, plot.z);
    }

    /** Rotates a plot direction into the world, in place. */
    public Vector3d transformNormal(Vector3d normal) {
        return orientation.transform(normal);
    }

    public Vector3d transformNormalInverse(Vector3d normal) {
        return orientation.transformInverse(normal);
    }
}
