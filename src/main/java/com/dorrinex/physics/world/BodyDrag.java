package com.dorrinex.physics.world;

import com.dorrinex.physics.MassScale;

import dev.ryanhcode.sable.api.physics.force.ForceTotal;
import dev.ryanhcode.sable.api.physics.handle.RigidBodyHandle;
import dev.ryanhcode.sable.api.physics.mass.MassData;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;

import net.minecraft.server.level.ServerLevel;

import org.joml.Vector3d;

/**
 * Aerodynamic drag on a car body: quadratic in airspeed, against the body's velocity, sized so a
 * body slows like a real car of its measured mass. Downforce is the corners' job
 * ({@code Config.AERO_DOWNFORCE}), not this.
 */
public final class BodyDrag {

    /**
     * Drag per (m/s)² on the reference car: a 1400 kg car's ½·ρ·Cd·A (air 1.2 kg/m³, Cd·A 0.7 m²)
     * scaled to {@link MassScale#REFERENCE_CAR_MASS}. At 30 m/s it slows about 0.27 m/s².
     */
    private static final double REFERENCE_DRAG = 0.5 * 1.2 * 0.7 * MassScale.REFERENCE_CAR_MASS / 1400.0;

    private BodyDrag() {
    }

    /** Adds the body's drag for this substep into {@code total}, a local-frame force through its centre of mass. */
    public static void apply(ServerLevel level, ServerSubLevel body, ForceTotal total, double dt) {
        final MassData massData = body.getMassTracker();
        if (massData.isInvalid()) return;
        final RigidBodyHandle handle = RigidBodyHandle.of(body);
        final Vector3d v = handle != null ? handle.getLinearVelocity(new Vector3d()) : new Vector3d(body.latestLinearVelocity);
        // Still air: the airspeed is the body's own speed.
        final double k = REFERENCE_DRAG * MassScale.measured(massData.getMass());
        total.applyLinearForce(body.logicalPose().transformNormalInverse(v.mul(-k * v.length())));
    }
}
