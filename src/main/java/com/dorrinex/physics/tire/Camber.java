package com.dorrinex.physics.tire;

import com.dorrinex.physics.spec.TireSpec;

import net.minecraft.util.Mth;

/**
 * The camber thrust the contact solvers share, and helpers relating a camber angle to the
 * lateral slip curve. The thrust falls away as lateral demand approaches the wheel's peak
 * force.
 */
public final class Camber {

    private Camber() {
    }

    /** The lateral slip equivalent of a camber angle: a third of its sine. */
    public static double lateralCamberSlip(double camberDeg) {
        // Example: 3° gives sin ≈ 0.0523, so the slip is about 0.0174.
        return Math.sin(Math.toRadians(camberDeg)) / 3.0;
    }

    /**
     * How far the camber slip reaches into the lateral curve, as a fraction of its peak
     * slip; infinite when the curve has no peak slip.
     */
    public static double linearityMargin(double camberDeg, TireSpec spec) {
        // A margin of 1 or more means camber alone reaches or passes the lateral peak slip.
        return spec.lateral().slipAtPeak() > 1e-9
                ? Math.abs(lateralCamberSlip(camberDeg)) / spec.lateral().slipAtPeak()
                : Double.POSITIVE_INFINITY;
    }

    /**
     * Camber stiffness derived from the lateral curve: its initial stiffness over three
     * times the peak slip; zero when the curve has no peak slip.
     */
    public static double rillStiffness(TireSpec spec) {
        return spec.lateral().slipAtPeak() > 1e-9
                ? spec.lateral().initialStiffness() / (3.0 * spec.lateral().slipAtPeak())
                : 0.0;
    }

    /**
     * The camber thrust.
     *
     * @param camberDeg        the wheel's camber, degrees
     * @param camberStiffness  the camber stiffness; {@code <= 0} disables the thrust
     * @param peakForce        the wheel's peak lateral force, N; {@code <= 0} disables the thrust
     * @param currentLateralForce this tick's lateral force, N, deciding how much the leaned
     *                         patch may still give
     * @param vLon             the wheel's longitudinal speed, m/s
     * @param fadeSpeed        the speed the thrust fades in over from rest; {@code <= 0} disables
     *                         the fade
     * @param sideSign         this wheel's side sign
     * @return the camber thrust along the contact lateral axis, N, clamped to the peak force
     */
    public static double thrust(double camberDeg, double camberStiffness, double peakForce,
            double currentLateralForce, double vLon, double fadeSpeed, double sideSign) {
        // Zero camber, stiffness or peak force yields no thrust, and nothing below divides by the
        // peak.
        if (camberDeg == 0.0 || camberStiffness <= 0.0 || peakForce <= 0.0) return 0.0;
        // Fade in from rest.
        double fade = fadeSpeed > 0.0 ? Mth.clamp(Math.abs(vLon) / fadeSpeed, 0.0, 1.0) : 1.0;
        // Lateral force at or beyond the peak gives demand 1, so the thrust falls to zero.
        double demand = Mth.clamp(Math.abs(currentLateralForce) / peakForce, 0.0, 1.0);
        // The thrust falls off quadratically with the lateral demand already used.
        double pinch = 1.0 - demand * demand;
        // Positive camber with sideSign +1 gives negative thrust. The result never exceeds the
        // peak force in magnitude.
        return Mth.clamp(-Math.sin(Math.toRadians(camberDeg)) * camberStiffness * peakForce * sideSign * fade * pinch,
                -peakForce, peakForce);
    }
}
