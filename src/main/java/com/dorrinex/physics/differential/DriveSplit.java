package com.dorrinex.physics.differential;

import java.util.List;

import net.minecraft.util.Mth;

/**
 * Weighted drive split over the wheels of one axle. Every wheel gets the equal share
 * {@code a = 1/n}; the shared mean spin step is
 * <pre>
 *   inv_k  = coupling_k is NaN ? 0 : 1 / (inertia_k/dt + coupling_k)
 *   mean   = sum_k a*((omega_k - from_k) + (torque_k - own_k)*inv_k) / (1 + sum_k a*stiffness_k*inv_k)
 *   drive_k = clamp(torque_k - stiffness_k*mean, min_k, max_k)
 *   omega_k += (drive_k - own_k)*inv_k
 * </pre>
 */
public final class DriveSplit {

	private DriveSplit() {
	}

	/** One wheel member of the split. */
	public static final class Wheel {

		/** Wheel spin speed; updated by the solve. */
		public double omega;
		/** Spin at the start of the tick. */
		public double from;
		public double inertia;
		/** Spin coupling; NaN = uncoupled, which leaves the wheel out of the solve. */
		public double coupling = Double.NaN;
		/** The wheel's own drive torque before the split. */
		public double own;
		/** Drive torque request. */
		public double torque;
		/** Drive correction per unit of mean spin step. */
		public double stiffness;
		public double min, max;
		/** Solved drive torque. */
		public double drive;
		/** This tick's spin change, set by {@link AxleDiff}. */
		public double change;
		/** 1/(inertia/dt + coupling), derived during the solve. */
		private double inv;
	}

	/**
	 * Solve the split: updates each member's {@code omega} and {@code drive} and returns the mean
	 * spin step, or zero for an empty list.
	 */
	public static double solve(List<Wheel> members, double dt) {
		if (members.isEmpty()) {
			return 0.0;
		}
		double invN = 1.0 / members.size();
		// The leading 1 keeps the denominator at least 1 while every stiffness * inv term is
		// non-negative.
		double xiNum = 0, xiDen = 1.0;
		for (Wheel m : members) {
			// A NaN coupling gives inv 0. The wheel still counts in n and adds its spin step to
			// the mean, but its torque terms drop out and its spin stays unchanged. Two such
			// wheels with steps 0.2 and 0.4 give a mean of 0.3.
			m.inv = Double.isNaN(m.coupling) ? 0.0 : 1.0 / (m.inertia / dt + m.coupling);
			xiNum += invN * (m.omega - m.from) + invN * (m.torque - m.own) * m.inv;
			xiDen += invN * m.stiffness * m.inv;
		}
		double xi = xiNum / xiDen;

		for (Wheel m : members) {
			// Corrected drive clamped to the wheel's limits, then applied to its spin.
			m.drive = Mth.clamp(m.torque - m.stiffness * xi, m.min, m.max);
			// The clamped drive is used here, so a limit also caps the spin correction.
			m.omega += (m.drive - m.own) * m.inv;
		}
		return xi;
	}
}
