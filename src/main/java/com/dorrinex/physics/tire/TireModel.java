package com.dorrinex.physics.tire;

import com.dorrinex.physics.spec.TireSpec;

import java.util.function.DoubleUnaryOperator;

import net.minecraft.util.Mth;

/**
 * The wheel-spin integration and force helpers the contact models share. The spin step is
 * implicit: the new ω balances inertia against the drive coupling, the brake and the ground
 * force, all evaluated at that ω.
 */
public final class TireModel {

    /** Bisection halvings in the spin solve. */
    private static final int SPIN_ITERATIONS = 60;
    /** A solved ω this close to the brake's hold speed is the brake holding it there. */
    private static final double HOLD_SNAP = 1e-9;
    /** Slip ratio at which the arcade contact reaches its full force. */
    private static final double ARCADE_PEAK_SLIP = 0.1;
    /** Speed over which rolling resistance fades in from standstill, m/s. */
    private static final double ROLLING_FADE_SPEED = 0.5;
    /** Floor on the slip speed the spin coupling divides by, m/s. */
    private static final double COUPLING_SLIP_FLOOR = 0.05;

    private TireModel() {}

    /**
     * The drive coupling's torque at spin {@code omegaTo}: the request, less the stiffness times
     * the spin gained since {@code omegaFrom}, within the limits.
     */
    public static double drive(double torque, double stiffness, double min, double max,
                               double omegaFrom, double omegaTo) {
        return Mth.clamp(torque - stiffness * (omegaTo - omegaFrom), min, max);
    }

    /** One spin step with no ground force, as for a wheel in the air. */
    public static double integrateSpin(double omega, double radius, double inertia, double driveTorque,
                                       double driveStiffness, double driveMin, double driveMax,
                                       double brakeTorque, double absOmega, double vLon, double dt) {
        return stepSpin(omega, radius, inertia, driveTorque, driveStiffness, driveMin, driveMax,
                brakeTorque, absOmega, vLon, dt, w -> 0.0);
    }

    /**
     * One implicit spin step. Solves {@code I·(ω − ω₀)/dt = drive(ω) − brake(ω) − F(ω)·r} for ω,
     * where {@code longForce} is the ground's forward force on the tire at a candidate ω. The
     * brake opposes spin faster than {@code absOmega} (the ABS hold speed, 0 without ABS) and
     * holds the wheel there when its torque suffices.
     */
    public static double stepSpin(double omega, double radius, double inertia, double driveTorque,
                                  double driveStiffness, double driveMin, double driveMax,
                                  double brakeTorque, double absOmega, double vLon, double dt,
                                  DoubleUnaryOperator longForce) {
        double hold = Math.abs(absOmega);
        // The ground pulls ω toward the rolling speed, the brake toward ±hold and the drive
        // within its limits, so the root lies between these bounds.
        double rolling = vLon / radius;
        double lo = Math.min(Math.min(omega, rolling), -hold) + Math.min(0.0, driveMin) * dt / inertia;
        double hi = Math.max(Math.max(omega, rolling), hold) + Math.max(0.0, driveMax) * dt / inertia;
        for (int i = 0; i < SPIN_ITERATIONS && hi - lo > HOLD_SNAP; i++) {
            double mid = 0.5 * (lo + hi);
            double brake = mid > hold ? brakeTorque : mid < -hold ? -brakeTorque : 0.0;
            double residual = inertia * (mid - omega) / dt
                    - drive(driveTorque, driveStiffness, driveMin, driveMax, omega, mid)
                    + brake + longForce.applyAsDouble(mid) * radius;
            if (residual > 0.0) hi = mid; else lo = mid;
        }
        double w = 0.5 * (lo + hi);
        // The brake's hold is a step in the balance; bisection lands on its edge, snapped exact
        // so a locked wheel reads 0.
        return brakeTorque > 0.0 && Math.abs(Math.abs(w) - hold) <= HOLD_SNAP ? Math.copySign(hold, w) : w;
    }

    /**
     * The arcade contact's forward force: linear in slip ratio up to {@link #ARCADE_PEAK_SLIP},
     * then clamped at the full {@code Fz·μ·grip}.
     */
    public static double longitudinalForce(double normalForce, double effectiveMu, double wheelSpeed,
                                           double vLon, TireSpec spec) {
        // Slip ratio against a 2 m/s floor, as the other slip readouts use.
        double slip = (wheelSpeed - vLon) / Math.max(Math.abs(vLon), 2.0);
        return normalForce * effectiveMu * spec.grip() * Mth.clamp(slip / ARCADE_PEAK_SLIP, -1.0, 1.0);
    }

    /** Rolling resistance along the direction of travel, faded in over the first half metre per second. */
    public static double rollingResistance(double coeff, double normalForce, double vLon) {
        return coeff * Math.max(0.0, normalForce) * Mth.clamp(vLon / ROLLING_FADE_SPEED, -1.0, 1.0);
    }

    /** The factor bringing {@code (fx, fy)} inside the friction circle of radius {@code maxLon}. */
    public static double frictionEllipseScale(double fx, double fy, double maxLon) {
        double mag = Math.hypot(fx, fy);
        if (maxLon <= 0.0) return 0.0;
        return mag > maxLon ? maxLon / mag : 1.0;
    }

    /** The normalized Magic Formula: {@code sin(C·atan(Bx − E·(Bx − atan(Bx))))}, peaking at 1. */
    public static double slipCurve(double slip, double b, double c, double e) {
        double bx = b * slip;
        return Math.sin(c * Math.atan(bx - e * (bx - Math.atan(bx))));
    }

    /**
     * The grip multiplier at this load: {@code 1 + loadFalloff·(Fz/designLoad − 1)}, held between
     * the heavy and light factors; 1 without a design load.
     */
    public static double loadSensitivity(double normalForce, float designLoad, TireSpec spec) {
        if (designLoad <= 0.0F) return 1.0;
        double q = Math.max(0.0, normalForce) / designLoad;
        return Mth.clamp(1.0 + spec.loadFalloff() * (q - 1.0), spec.loadFactorHeavy(), spec.loadFactorLight());
    }

    /**
     * How stiffly the ground ties the wheel's spin: the secant of the reaction torque against the
     * slip, {@code |Fx|·r² / |ωr − v|} in N·m per rad/s.
     */
    public static double spinCoupling(double curveLongForce, double radius, double omega, double vLon) {
        double slipSpeed = Math.max(Math.abs(omega * radius - vLon), COUPLING_SLIP_FLOOR);
        return Math.abs(curveLongForce) * radius * radius / slipSpeed;
    }
}
