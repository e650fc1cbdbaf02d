// Stand-in for Sable's RigidBodyHandle (host API): a live sub-level's rigid body, read and pushed by the mod.
package dev.ryanhcode.sable.api.physics.handle;

import dev.ryanhcode.sable.api.physics.force.ForceTotal;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3d;

public final class RigidBodyHandle {
    private final ServerSubLevel body;

    private RigidBodyHandle(ServerSubLevel body) {
        this.body = body;
    }

    /** The body's handle, or null while it is removed or has no mass. */
    public static @Nullable RigidBodyHandle of(ServerSubLevel body) {
        return body.isRemoved() || body.getMassTracker().isInvalid() ? null : new RigidBodyHandle(body);
    }

    /** World frame. */
    public Vector3d getLinearVelocity(Vector3d dest) {
        return dest.set(body.latestLinearVelocity);
    }

    /** Adds the local-frame total to the body's forces for this substep, then resets the total. */
    public void applyForcesAndReset(ForceTotal total) {
        Vector3d torque = total.getTorque(body.getMassTracker().getCenterOfMass(), new Vector3d());
        body.addForce(body.logicalPose().transformNormal(new Vector3d(total.getForce())),
                body.logicalPose().transformNormal(torque));
        total.reset();
    }
}
