package com.dorrinex.physics.suspension;

import com.dorrinex.physics.spec.DamperSpec;

import net.minecraft.util.Mth;

/**
 * The suspension's unsprung-end dynamics: integrates the hub between the spring and the
 * tyre over a tick and returns the strut force on the body.
 */
public final class UnsprungSolver {

    private UnsprungSolver() {
    }

    /**
     * Everything the solver needs for one corner and one tick. {@code damper} carries
     * bump and rebound together, so the digression is applied inside the solve rather
     * than picking one rate here.
     */
    public record Input(
            double rateMass, double rigidLength, double hardpointVel,
            double responseMass, double rollResponseMass, double dt,
            double restLength, double maxTravel, double maxDroop,
            double unsprungMass, double gravity,
            double naturalFreqHz, double dampingRatio, DamperSpec damper,
            double tireRate, double tireVerticalDamping,
            double maxBodyModeOmegaDt, double maxSubStep) {
    }

    /**
     * The mutable carry-over the solver reads and advances. {@code springLength} and
     * {@code unsprungVel} are the cross-tick state; the remaining fields are outputs.
     */
    public static final class State {
        public double springLength;
        public double unsprungVel;
        public double tireDeflection;
        public double groundLength;
        public double contactLoad;
        public double dampFraction;
        public double bodyModeOmegaDt;
        public double rollModeOmegaDt;
    }

    /** Per-tick radian frequency of a body mode of {@code modeMass} on {@code springK}; zero for a massless mode. */
    private static double omegaDt(double springK, double modeMass, double dt) {
        return modeMass > 1e-9 ? Math.sqrt(springK / modeMass) * dt : 0.0;
    }

    /**
     * The natural frequency, de-tuned so that neither the corner mode nor the roll mode
     * exceeds {@code maxOmegaDt} per tick. Both modes are checked, and the worse one sets
     * the scale.
     */
    public static double detunedFreq(double naturalFreqHz, double cornerOmegaDt, double rollOmegaDt, double maxOmegaDt) {
        double worst = Math.max(cornerOmegaDt, rollOmegaDt);
        return worst > maxOmegaDt ? naturalFreqHz * maxOmegaDt / worst : naturalFreqHz;
    }

    /**
     * Sub-steps the unsprung mass between the spring and the tyre, writing the results
     * into {@code s}, and returns the spring-plus-damper force on the body read off the
     * post-integration state.
     */
    public static double solve(Input in, State s) {
        // One bump-or-rebound choice covers the whole tick. A hardpoint velocity of exactly zero
        // counts as bump.
        boolean rebound = in.hardpointVel() > 0;

        // Spring rate from the natural frequency; softened below if either body mode
        // would exceed the per-tick limit (see maxBodyModeOmegaDt).
        double k = SpringDamper.springRate(in.rateMass(), in.naturalFreqHz());
        // The roll mode rides the same spring constant against a smaller mass, so it can
        // be the faster of the two.
        double cornerOmegaDt = omegaDt(k, in.responseMass(), in.dt());     // vertical mode
        double rollOmegaDt = omegaDt(k, in.rollResponseMass(), in.dt());   // roll mode
        s.bodyModeOmegaDt = cornerOmegaDt;
        s.rollModeOmegaDt = rollOmegaDt;
        double freqHz = detunedFreq(in.naturalFreqHz(), cornerOmegaDt, rollOmegaDt, in.maxBodyModeOmegaDt());
        // detunedFreq never returns more than the natural frequency, so the rate is rebuilt only
        // when softening took place.
        if (freqHz < in.naturalFreqHz()) k = SpringDamper.springRate(in.rateMass(), freqHz);
        double springC = SpringDamper.springDamping(in.rateMass(), freqHz, in.dampingRatio(), rebound);
        double tireRate = in.tireRate();
        // Critical-damping form 2·ζ·√(k·m), with the tyre's vertical damping as ζ on the tyre rate
        // and the unsprung mass.
        double tireC = 2.0 * in.tireVerticalDamping() * Math.sqrt(tireRate * in.unsprungMass());

        // Reset to the rigid length when the carried state is non-finite or farther off
        // than the full travel allows.
        double rigidLength = in.rigidLength();
        // A NaN or infinite carry-over, or a length more than full travel plus droop away from the
        // rigid length, discards the state. The reset length is clamped into the travel window and
        // the hub starts at rest.
        if (!Double.isFinite(s.springLength) || !Double.isFinite(s.unsprungVel)
                || Math.abs(s.springLength - rigidLength) > in.maxTravel() + in.maxDroop()) {
            s.springLength = Mth.clamp(rigidLength, in.restLength() - in.maxTravel(), in.restLength() + in.maxDroop());
            s.unsprungVel = 0.0;
        }
        // Sub-steps never exceed maxSubStep. For example, dt 0.05 with maxSubStep 0.02 gives
        // ceil(2.5) = 3 steps of about 0.0167.
        int steps = Math.max(1, (int) Math.ceil(in.dt() / in.maxSubStep()));
        double h = in.dt() / steps;
        // The ground starts at the rigid length and follows the hardpoint each sub-step. The tyre
        // deflects only while the strut reaches past it.
        double bottom = rigidLength;
        for (int i = 0; i < steps; i++) {
            double tireDeflection = Math.max(0.0, s.springLength - bottom);
            // Only compression strains the spring. An extended strut contributes no spring force.
            double strain = Math.max(0.0, in.restLength() - s.springLength);
            // Digressive damping keyed on the closing velocity between hardpoint and unsprung end.
            double c = SpringDamper.digressiveDamping(springC, in.hardpointVel() - s.unsprungVel, in.damper());
            s.unsprungVel = SpringDamper.solveUnsprung(
                    in.unsprungMass(), h, s.unsprungVel, in.hardpointVel(),
                    k, c, strain, tireRate, tireC, tireDeflection, in.gravity());
            // The strut length takes the relative motion, the ground the hardpoint's motion.
            s.springLength = Mth.clamp(
                    s.springLength + h * (in.hardpointVel() - s.unsprungVel),
                    in.restLength() - in.maxTravel(),
                    in.restLength() + in.maxDroop());
            bottom += h * in.hardpointVel();
        }
        s.tireDeflection = Math.max(0.0, s.springLength - bottom);
        s.groundLength = bottom;
        // Tyre load from its deflection.
        s.contactLoad = tireRate * s.tireDeflection;
        // The force on the body is read off the post-integration state; dampFraction is the
        // resolved damping over the spring's nominal damping.
        double compressionF = Math.max(0.0, in.restLength() - s.springLength);
        // Opposite sign to the closing velocity used in the sub-steps. A hub moving up relative to
        // the hardpoint gives a positive damper term.
        double stepVel = s.unsprungVel - in.hardpointVel();
        double resolvedC = SpringDamper.effectiveDamping(springC, stepVel, in.damper(), in.dt(), in.responseMass());
        // With no nominal damping the fraction reports 1 rather than dividing by zero.
        s.dampFraction = springC > 0.0 ? resolvedC / springC : 1.0;
        // The spring term only ever pushes, since compressionF is never negative. The damper term
        // can take either sign.
        return k * compressionF + resolvedC * stepVel;
    }
}
