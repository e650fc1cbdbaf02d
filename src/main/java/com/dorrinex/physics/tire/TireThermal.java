package com.dorrinex.physics.tire;

import net.minecraft.util.Mth;

/**
 * Lumped tire temperature model.
 * Heating is the friction work in the contact patch (longitudinal slip work
 * plus lateral sliding work); cooling is toward ambient, boosted by speed.
 */
public final class TireThermal {

    private TireThermal() {}

    // Floor keeps an extreme temperature from driving grip to zero
    private static final double MIN_GRIP_FACTOR = 0.10;
    /** Cooling rate boost per m/s. */
    public static final double SPEED_COOL = 0.25;

    /**
     * Tires start at ambient temperature.
     */
    public static double startTemp(double ambientC) {
        return ambientC;
    }

    /**
     * Quadratic grip-vs-temperature: 1.0 at the optimal, falling to
     * {@code coldGrip} at ambient, and symmetrically above the optimal.
     * Clamped to at least {@link #MIN_GRIP_FACTOR}.
     */
    public static double gripFactor(double tempC, double optimalC, double ambientC, double coldGrip) {
        double span = optimalC - ambientC;
        // When optimal equals ambient, k is 0 and grip stays 1. Optimal 90, ambient 20 and
        // coldGrip 0.8 give 0.8 at both 20 and 160.
        double k = span != 0.0 ? (1.0 - coldGrip) / (span * span) : 0.0;
        double dT = tempC - optimalC;
        return Mth.clamp(1.0 - k * dT * dT, MIN_GRIP_FACTOR, 1.0);
    }

    /**
     * Friction work over this tick: longitudinal force times slip velocity
     * plus lateral force times lateral velocity, times {@code dt}.
     * {@code slipVelLon} is the tire-vs-ground longitudinal velocity.
     */
    public static double frictionWork(double longForce, double latForce, double slipVelLon, double vLat, double dt) {
        // Absolute values make both terms heat regardless of force or velocity sign.
        return (Math.abs(longForce * slipVelLon) + Math.abs(latForce * vLat)) * dt;
    }

    /**
     * One thermal tick: adds {@code frictionWorkJ · heatingRate}, then cools
     * toward ambient at {@code coolingRate · (1 + SPEED_COOL·|speedMs|)} per
     * second. Explicit Euler.
     */
    public static double step(double tempC, double frictionWorkJ, double speedMs,
                              double ambientC, double heatingRate, double coolingRate, double dt) {
        // frictionWorkJ already includes dt, so heating is not scaled by dt again.
        double heated = tempC + frictionWorkJ * heatingRate;
        // Cooling starts from the heated temperature. At 20 m/s the rate is six times the base,
        // and the result overshoots ambient once the rate times dt exceeds 1.
        return heated - coolingRate * (1.0 + SPEED_COOL * Math.abs(speedMs)) * (heated - ambientC) * dt;
    }
}
