/*
 * Picks the shared, field-free solver for a differential type; AxleDiff.finish then runs it on its
 * own axle state.
 */
package com.dorrinex.physics.differential;

import com.dorrinex.physics.Differential;
import com.dorrinex.physics.spec.DifferentialSpec;

/**
 * Maps a {@link DifferentialSpec.Type} to its solver.
 */
public final class Differentials {

	private Differentials() {
	}

	public static Differential of(DifferentialSpec.Type type) {
		// Each case returns a singleton, so all per-axle data must stay in the Axle passed to
		// solve.
		return switch (type) {
			case OPEN -> OpenDiff.INSTANCE;
			case CLUTCH_LSD -> ClutchLsdDiff.INSTANCE;
			case LOCKED -> LockedDiff.INSTANCE;
		};
	}
}
