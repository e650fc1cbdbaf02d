package com.dorrinex.physics.differential;

import com.dorrinex.physics.Differential;
import com.dorrinex.physics.spec.DiffParams;
import com.dorrinex.physics.spec.DifferentialSpec;

import net.minecraft.util.Mth;

/**
 * Clutch limited-slip differential. The locking capacity per step is
 * {@code (antiSlip + torqueSensitivity * load) * dt}, where {@code antiSlip} is the configured
 * (or drift-mode) anti-slip torque scaled by the mass factor, and the load is the input torque,
 * or its negation times the deceleration factor when the input is negative. The coupling impulse
 * is solved with a softness of {@link #FULL_SLIP} / (antiSlip * dt) and clamped to the capacity.
 * Without anti-slip torque the carried torque is released and the diff runs open.
 */
public final class ClutchLsdDiff implements Differential {

	public static final ClutchLsdDiff INSTANCE = new ClutchLsdDiff();

	private ClutchLsdDiff() {
	}

	/** Numerator of the coupling softness term. */
	private static final double FULL_SLIP = 12.0;

	@Override
	public void solve(Axle axle, DifferentialSpec spec, double massScale, boolean driftMode, double dt) {
		DiffParams.ClutchLsd p = spec.params(DiffParams.ClutchLsd.class);
		// Negative configured torques are treated as zero, which means no locking.
		double antiSlip = Math.max(0.0, (driftMode ? p.driftAntiSlipTorque() : p.antiSlipTorque()) * massScale);
		// The wheel speeds are taken to already contain the carried impulse, so only the
		// difference to the new impulse is applied below. With zero anti-slip this fully removes
		// the carried impulse.
		double prevImpulse = axle.diffTorque * dt;
		double impulse = 0.0;
		if (antiSlip > 0.0) {
			// Negative input is overrun, and the deceleration factor scales how much it adds to
			// the capacity.
			double inputMoment = axle.inputTorque >= 0.0 ? axle.inputTorque : -axle.inputTorque * p.decelerationFactor();
			double capacity = (antiSlip + Math.max(0.0, p.torqueSensitivity()) * inputMoment) * dt;
			// A higher anti-slip torque lowers the softness and makes the lock stiffer. For
			// example, 120 with dt 0.05 gives a gain of 2.
			double gain = FULL_SLIP / (antiSlip * dt);
			double sumInv = 1.0 / axle.inertiaLeft + 1.0 / axle.inertiaRight;
			double deviation = axle.omegaLeft - axle.omegaRight;
			// dt and both inertias must be non-zero.
			impulse = Mth.clamp((prevImpulse * sumInv - deviation) / (sumInv + gain), -capacity, capacity);
		}
		axle.omegaLeft += (impulse - prevImpulse) / axle.inertiaLeft;
		axle.omegaRight -= (impulse - prevImpulse) / axle.inertiaRight;
		axle.diffTorque = impulse / dt;
	}
}
