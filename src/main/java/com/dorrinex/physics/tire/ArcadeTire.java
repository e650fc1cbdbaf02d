package com.dorrinex.physics.tire;

import com.dorrinex.Config;
import com.dorrinex.physics.Tire;

/**
 * The arcade contact, resolved by friction ellipse.
 */
public final class ArcadeTire implements Tire {

    /**
     * One shared instance. All per-wheel carry-over lives in the Contact.
     */
    public static final ArcadeTire INSTANCE = new ArcadeTire();

    private ArcadeTire() {
    }

    @Override
    public Forces solve(Input in, Contact c) {
        double vLon = in.vLon();
        double vLat = in.vLat();
        double dt = in.dt();

        // Advance the wheel spin against the longitudinal force at each candidate ω.
        c.omega = TireModel.stepSpin(
                c.omega, in.radius(), in.wheelInertia(), in.driveTorque(), in.driveStiffness(), in.driveMin(), in.driveMax(), in.brakeTorque(),
                in.absOmega(), vLon, dt,
                w -> TireModel.longitudinalForce(
                        in.normalForce(), in.effectiveMu(), w * in.radius(), vLon, in.spec()));

        // Re-evaluated at the settled spin, since stepSpin only returns ω.
        double fx = TireModel.longitudinalForce(
                in.normalForce(), in.effectiveMu(), c.omega * in.radius(), vLon, in.spec());

        // The raw curve force, before relaxation and rolling resistance.
        c.curveLongForce = fx;

        // Smooth abrupt brake-force changes to emulate tire flex/sidewalls
        fx = c.prevLongForce + (fx - c.prevLongForce) * Config.TIRE_FORCE_RELAXATION.getAsDouble();
        // The smoothed value is stored, so this is a first-order lag. With factor 0.5, prev 100
        // and curve 200 give 150. Factor 1 tracks the curve exactly.
        c.prevLongForce = fx;

        // Rolling resistance on unpowered wheels, scaled by the ground's drag factor.
        if (!in.powered()) {
            fx -= TireModel.rollingResistance(in.spec().rollingResistance(), in.normalForce(), vLon) * in.surface().rollingResistanceScale();
        }

        // From here on fx and fy are impulses over the tick.
        fx *= dt;
        // The impulse that cancels the side velocity, scaled by the lateral grip fraction.
        double fy = in.invSideMass() > 1.0e-9
                ? -vLat * (1.0 / in.invSideMass()) * Config.LATERAL_GRIP_FRACTION.getAsDouble()
                : 0.0;
        // Camber thrust, given this tick's lateral force.
        fy += Camber.thrust(in.camberDeg(), in.camberStiffness(), in.gripForce(), /*lateralForce=*/ fy / dt,
                vLon, in.camberFadeSpeed(), in.sideSign()) * dt;

        // The grip budget is in impulse units like fx and fy. Both are scaled by one factor, so
        // the combined direction is kept.
        double maxLon = in.normalForce() * in.effectiveMu() * in.spec().grip() * dt;
        double scale = TireModel.frictionEllipseScale(fx, fy, maxLon);
        fx *= scale;
        fy *= scale;
        return new Forces(fx, fy);
    }
}
