package com.dorrinex.physics.differential;

import com.dorrinex.physics.Differential;
import com.dorrinex.physics.spec.DifferentialSpec;

/**
 * Open differential: imposes no coupling. It removes the differential torque carried into the
 * tick from the wheel speeds and resets it to zero.
 */
public final class OpenDiff implements Differential {

	public static final OpenDiff INSTANCE = new OpenDiff();

	private OpenDiff() {
	}

	@Override
	public void solve(Axle axle, DifferentialSpec spec, double massScale, boolean driftMode, double dt) {
		// This undoes the carried impulse already present in the speeds. The signs mirror how the
		// clutch diff applies it.
		axle.omegaLeft -= axle.diffTorque * dt / axle.inertiaLeft;
		axle.omegaRight += axle.diffTorque * dt / axle.inertiaRight;
		axle.diffTorque = 0.0;
	}
}
