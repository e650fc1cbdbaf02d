package com.dorrinex.physics.differential;

import com.dorrinex.physics.Differential;
import com.dorrinex.physics.spec.DifferentialSpec;

/**
 * Locked differential: both wheels are forced to the same spin in closed form. The impulse
 * {@code lambda = -(omegaL - omegaR) / (1/IL + 1/IR)} is applied with opposite signs to the two
 * wheels and added to the carried differential torque as {@code lambda / dt}.
 */
public final class LockedDiff implements Differential {

	public static final LockedDiff INSTANCE = new LockedDiff();

	private LockedDiff() {
	}

	@Override
	public void solve(Axle axle, DifferentialSpec spec, double massScale, boolean driftMode, double dt) {
		// This is the reduced inertia of the pair. With both inertias at 2 it is 1.
		double joint = 1.0 / (1.0 / axle.inertiaLeft + 1.0 / axle.inertiaRight);
		// For example, 10 and 6 give lambda -4, and both wheels end at 8.
		double lambda = -(axle.omegaLeft - axle.omegaRight) * joint;
		axle.omegaLeft += lambda / axle.inertiaLeft;
		axle.omegaRight -= lambda / axle.inertiaRight;
		// The impulse accumulates onto the carried torque rather than replacing it.
		axle.diffTorque += lambda / dt;
	}
}
