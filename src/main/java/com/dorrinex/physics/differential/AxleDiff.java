package com.dorrinex.physics.differential;

import com.dorrinex.physics.Differential;
import com.dorrinex.physics.spec.DifferentialSpec;
import com.dorrinex.physics.vehicle.Corner;
import com.dorrinex.physics.vehicle.CornerState;

import java.util.ArrayList;
import java.util.List;

/**
 * Per-axle differential solver state for a driven axle: the {@link Differential.Axle} plant, the
 * two wheel members of the weighted drive split (see {@link DriveSplit}), and the flag that marks a
 * split as staged for the current tick. Reused across ticks.
 *
 * <p>Builds the split's two wheels ({@link #wheels}), commits a finished split and solves the
 * differential plant ({@link #finish}), and tracks the ratio of delivered drive torque to traction
 * ({@link #passed()}).</p>
 */
public final class AxleDiff {

	/**
	 * The plant persists across ticks because its diffTorque is carried forward and seeds the next
	 * tick's warm start and split.
	 */
	private final Differential.Axle diff = new Differential.Axle();

	/** The two split members, reused every tick. */
	private final DriveSplit.Wheel left = new DriveSplit.Wheel();
	private final DriveSplit.Wheel right = new DriveSplit.Wheel();

	/** Per-wheel drive torque request. */
	private double torque;
	/** Per-wheel drive stiffness. */
	private double stiffness;
	/**
	 * Per-wheel lower and upper bounds for the drive torque.
	 */
	private double min, max;
	/** Split weight applied in the warm start. */
	private double weight = 0.5;
	/** Mean spin step of the split, used to anchor the warm start. */
	private double mean;
	/** Set once the split wheels were staged this tick; consumed by {@link #finish}. */
	private boolean pending;
	/** Traction factor passed in with the last {@link #stepped} call. */
	private double lastTraction = 1.0;
	/** Average drive torque per fitted wheel divided by the last traction factor. */
	private double passed;

	/** Store the per-wheel drive torque, stiffness and limits for this axle. */
	public void setDrive(double torquePerWheel, double stiffnessPerWheel, double min, double max) {
		this.torque = torquePerWheel;
		this.stiffness = stiffnessPerWheel;
		this.min = min;
		this.max = max;
	}

	/** Clear the drive settings and the passed-torque ratio. */
	public void clearDrive() {
		torque = stiffness = min = max = passed = 0;
	}

	public double torque() {
		return torque;
	}

	public double stiffness() {
		return stiffness;
	}

	public double min() {
		return min;
	}

	public double max() {
		return max;
	}

	public double passed() {
		return passed;
	}

	/** The previous solve's differential torque when both a split and a wheel pair are present, else zero. */
	public double carried(boolean split, boolean pair) {
		// Outside a split with a wheel pair, no differential torque is carried.
		return split && pair ? diff.diffTorque : 0.0;
	}

	/** Set the split weight and mean spin step used by {@link #warmStart}. */
	public void setSplit(double weight, double mean) {
		this.weight = weight;
		this.mean = mean;
	}

	/**
	 * One side's warm start: shift the axle's drive torque by the anchored correction and the
	 * differential torque, scale the stiffness by the split weight and offset the limits.
	 */
	public Corner.Axle warmStart(Corner.Axle axle, boolean leftSide, double diffTorque) {
		DriveSplit.Wheel wheel = leftSide ? left : right;
		double driveStiffness = axle.driveStiffness();
		// With weight 0.5, stiffness 10, mean 0.2 and change 0.1, the torque drops by 10 * (0.2 -
		// 0.05) = 1.5 and the stiffness becomes 5. The limits shift with diffTorque so the window
		// stays around the shifted request.
		return axle.withDrive(
				axle.driveTorque() - driveStiffness * (mean - weight * wheel.change) + diffTorque,
				driveStiffness * weight,
				axle.driveMin() + diffTorque,
				axle.driveMax() + diffTorque);
	}

	/** Remember this step's traction and the differential torque that the next tick seeds from. */
	public void stepped(double traction, double diffTorque) {
		lastTraction = traction;
		diff.diffTorque = diffTorque;
	}

	/**
	 * Stage this tick's split wheels from their {@link CornerState}s; a null state is skipped.
	 * The differential torque is taken off the left wheel's own drive and added to the right's.
	 */
	public List<DriveSplit.Wheel> wheels(Corner.Axle axle, double diffTorque, CornerState left, double diffInertiaLeft,
			CornerState right, double diffInertiaRight) {
		// This is set even when both states are null and the returned list is empty, so finish
		// still copies the members back.
		this.pending = true;
		List<DriveSplit.Wheel> out = new ArrayList<>(2);
		addWheel(out, this.left, left, diffInertiaLeft, axle, diffTorque);
		addWheel(out, this.right, right, diffInertiaRight, axle, -diffTorque);
		return out;
	}

	private static void addWheel(List<DriveSplit.Wheel> out, DriveSplit.Wheel w, CornerState state, double diffInertia,
			Corner.Axle axle, double signedDiff) {
		if (state == null) {
			return;
		}
		w.omega = state.omega;
		w.from = state.spinFrom;
		w.inertia = diffInertia;
		w.coupling = state.spinCoupling;
		// The signs are opposite: the left wheel gets diffTorque subtracted from its own drive and
		// the right wheel gets it added.
		w.own = state.telem.driveTorque - signedDiff;
		w.torque = axle.driveTorque();
		w.stiffness = axle.driveStiffness();
		w.min = axle.driveMin();
		w.max = axle.driveMax();
		// Until the split is solved, drive equals own, so committing an unsolved member leaves the
		// wheel's drive unchanged.
		w.drive = w.own;
		out.add(w);
	}

	/**
	 * Commit the finished split: copy each fitted wheel's solved spin and drive back onto its
	 * state, solve the differential plant for a driven fitted pair, record each wheel's spin change
	 * and update the passed-torque ratio.
	 */
	public void finish(CornerState leftWheel, boolean leftFitted, double diffInertiaLeft,
			CornerState rightWheel, boolean rightFitted, double diffInertiaRight,
			boolean driven, DifferentialSpec spec, double massScale, boolean driftMode, double dt) {
		// The pending flag is consumed here, so a split staged in one tick is committed at most
		// once.
		boolean split = pending;
		pending = false;
		if (split && leftFitted) {
			leftWheel.omega = left.omega;
			leftWheel.telem.driveTorque = left.drive;
		}
		if (split && rightFitted) {
			rightWheel.omega = right.omega;
			rightWheel.telem.driveTorque = right.drive;
		}

		if (leftFitted && rightFitted && driven) {
			diff.omegaLeft = leftWheel.omega;
			diff.omegaRight = rightWheel.omega;
			// A NaN coupling adds nothing. Otherwise coupling * dt is added to the inertia the
			// plant sees.
			diff.inertiaLeft = diffInertiaLeft + (Double.isNaN(leftWheel.spinCoupling) ? 0.0 : leftWheel.spinCoupling * dt);
			diff.inertiaRight = diffInertiaRight + (Double.isNaN(rightWheel.spinCoupling) ? 0.0 : rightWheel.spinCoupling * dt);
			// Input torque magnitude, signed positive when the net drive works along the mean spin.
			double inputTotal = leftWheel.telem.driveTorque + rightWheel.telem.driveTorque;
			// Sums of 200 drive and -5 spin give -200, an overrun. Zero on either side counts as
			// positive. Clutch diffs use this sign to apply their deceleration factor.
			diff.inputTorque = inputTotal * (leftWheel.omega + rightWheel.omega) >= 0.0 ? Math.abs(inputTotal) : -Math.abs(inputTotal);
			Differentials.of(spec.type()).solve(diff, spec, massScale, driftMode, dt);
			leftWheel.omega = diff.omegaLeft;
			rightWheel.omega = diff.omegaRight;
		}
		// This tick's spin change per wheel.
		left.change = leftWheel.omega - leftWheel.spinFrom;
		right.change = rightWheel.omega - rightWheel.spinFrom;

		// Average drive torque over the fitted wheels, divided by the traction factor.
		if (lastTraction > 1e-6) {
			double totalDrive = 0.0;
			int wheels = 0;
			if (leftFitted) {
				totalDrive += leftWheel.telem.driveTorque;
				wheels++;
			}
			if (rightFitted) {
				totalDrive += rightWheel.telem.driveTorque;
				wheels++;
			}
			passed = wheels == 0 ? 0.0 : totalDrive / wheels / lastTraction;
		}
	}
}
