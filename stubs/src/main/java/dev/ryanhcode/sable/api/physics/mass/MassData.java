// Stand-in for Sable's MassData (host API): a sub-level's mass from its plot's blocks, 1.0 per block.
package dev.ryanhcode.sable.api.physics.mass;

import java.util.Collection;

import net.minecraft.core.BlockPos;

import org.joml.Matrix3d;
import org.joml.Matrix3dc;
import org.joml.Vector3d;
import org.joml.Vector3dc;

public final class MassData {
    private final double mass;
    private final Vector3d centerOfMass = new Vector3d();
    private final Matrix3d inverseInertia = new Matrix3d();

    /** Each block a unit cube of mass 1; the inertia tensor is taken about the centre of mass. */
    public MassData(Collection<BlockPos> blocks) {
        mass = blocks.size();
        for (BlockPos pos : blocks) centerOfMass.add(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5);
        if (mass > 0) centerOfMass.div(mass);
        Matrix3d inertia = new Matrix3d().scaling(mass / 6.0);
        for (BlockPos pos : blocks) {
            Vector3d r = new Vector3d(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5).sub(centerOfMass);
            // Parallel axis: |r|² on the diagonal less the outer product r rᵀ.
            inertia.m00 += r.y * r.y + r.z * r.z;
            inertia.m11 += r.x * r.x + r.z * r.z;
            inertia.m22 += r.x * r.x + r.y * r.y;
            inertia.m01 -= r.x * r.y;
            inertia.m02 -= r.x * r.z;
            inertia.m12 -= r.y * r.z;
        }
        inertia.m10 = inertia.m01;
        inertia.m20 = inertia.m02;
        inertia.m21 = inertia.m12;
        if (mass > 0) inertia.invert(inverseInertia);
    }

    /** True when the plot holds no blocks. */
    public boolean isInvalid() {
        return mass <= 0.0;
    }

    public double getMass() {
        return mass;
    }

    /** Plot coordinates. */
    public Vector3dc getCenterOfMass() {
        return centerOfMass;
    }

    /** The inverse inertia tensor about the centre of mass, in the local frame. */
    public Matrix3dc getInverseInertia() {
        return inverseInertia;
    }
}
