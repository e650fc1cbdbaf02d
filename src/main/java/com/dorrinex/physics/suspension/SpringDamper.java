package com.dorrinex.physics.suspension;

import com.dorrinex.physics.spec.DamperSpec;

/**
 * The corner's spring and damper: rates from a natural frequency and damping ratio, the
 * digressive damper curve, and the implicit unsprung-mass step.
 */
public final class SpringDamper {

    /** Bump damping as a share of the nominal rate. */
    private static final double BUMP_SHARE = 0.8;
    /** Rebound damping as a share of the nominal rate; 1.5x bump, as dampers are usually valved. */
    private static final double REBOUND_SHARE = 1.2;

    private SpringDamper() {
    }

    /** Spring rate giving {@code naturalFreqHz} on {@code rateMass}: {@code k = m·(2πf)²}. */
    public static double springRate(double rateMass, double naturalFreqHz) {
        double omega = 2.0 * Math.PI * naturalFreqHz;
        return rateMass * omega * omega;
    }

    /**
     * Damping rate {@code 2·ζ·m·ω}, split between bump and rebound around the nominal ratio.
     */
    public static double springDamping(double rateMass, double freqHz, double dampingRatio, boolean rebound) {
        return 2.0 * dampingRatio * rateMass * 2.0 * Math.PI * freqHz * (rebound ? REBOUND_SHARE : BUMP_SHARE);
    }

    /**
     * The damping rate at {@code closingVel} on the digressive curve: full below the knee, the
     * blow-off slope for the velocity past it, as a secant rate so {@code c·v} is the curve force.
     */
    public static double digressiveDamping(double springC, double closingVel, DamperSpec damper) {
        double v = Math.abs(closingVel);
        double knee = Math.max(0.0, damper.kneeVelocity());
        if (v <= knee || v <= 1e-9) return springC;
        // Example: knee 0.1, slope 0.3 at 0.5 blocks/s gives (0.1 + 0.3·0.4)/0.5 = 0.44 of the rate.
        return springC * (knee + damper.blowOffSlope() * (v - knee)) / v;
    }

    /**
     * The digressive rate, capped at {@code effMass/dt} so one step of damping never more than
     * stops the relative motion.
     */
    public static double effectiveDamping(double springC, double vel, DamperSpec damper, double dt, double effMass) {
        double c = digressiveDamping(springC, vel, damper);
        return dt > 0.0 ? Math.min(c, effMass / dt) : c;
    }

    /**
     * Single-mass strut force on the body: the spring on the compression plus the damper on the
     * compression rate ({@code −hubVel}, since a positive hub velocity extends the strut).
     */
    public static double suspensionForce(double rateMass, double naturalFreqHz, double dampingRatio,
                                         double compression, double hubVel, DamperSpec damper,
                                         double effMass, double dt) {
        double c = effectiveDamping(springDamping(rateMass, naturalFreqHz, dampingRatio, hubVel > 0),
                hubVel, damper, dt, effMass);
        return springRate(rateMass, naturalFreqHz) * compression - c * hubVel;
    }

    /**
     * One implicit step of the unsprung mass (upward velocity positive) over {@code h}: the
     * spring pushes it down by its strain, the damper drags it toward the hardpoint's velocity,
     * the tyre pushes it up while deflected and gravity pulls it down. Spring and tyre are taken
     * at the end of the step, so stiff tyres stay stable.
     *
     * @return the unsprung velocity after the step
     */
    public static double solveUnsprung(double unsprungMass, double h, double unsprungVel, double hardpointVel,
                                       double k, double c, double strain, double tireRate, double tireC,
                                       double tyreDeflection, double gravity) {
        // Strain grows by h·(v − vHardpoint) over the step, the tyre deflection shrinks by h·v.
        double springK = strain > 0.0 ? k : 0.0;
        double tyreK = tyreDeflection > 0.0 ? tireRate : 0.0;
        double tyreC = tyreDeflection > 0.0 ? tireC : 0.0;
        double lhs = unsprungMass / h + springK * h + c + tyreK * h + tyreC;
        double rhs = unsprungMass * unsprungVel / h - springK * strain + springK * h * hardpointVel
                + c * hardpointVel + tyreK * tyreDeflection - unsprungMass * gravity;
        return rhs / lhs;
    }
}
