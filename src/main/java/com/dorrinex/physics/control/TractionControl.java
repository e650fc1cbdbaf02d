/*
 * Traction control as a stateless step over values the caller carries between ticks. It compares
 * the drive wheel's slip, projected along its trend, with a target that shrinks as lateral grip is
 * used. It moves a torque factor toward that target, then caps it by how much torque the tire can
 * pass on and cuts it further when the side slip is large.
 */
package com.dorrinex.physics.control;

import net.minecraft.util.Mth;

public final class TractionControl {

    public static final double SPEED_FLOOR = 2.0;

    private static final double SIDE_SLIP = 4.0;

    private static final double SIDE_RANGE = 8.0;

    private static final double SIDE_FLOOR = 0.5;

    private TractionControl() {
    }

    /**
     * factor is the controller state to pass back next tick. applied is the torque multiplier
     * after all caps.
     */
    public record Result(double factor, double applied,
                         double slipRatio, double slipTarget, double capacityCap) {

        public static final Result OFF = off(0.0);

        public static Result off(double target) {
            return new Result(1.0, 1.0, 0.0, target, 1.0);
        }
    }

    /**
     * Lowers applied when a later force estimate allows less torque. It never raises applied, and
     * factor is left unchanged.
     */
    public static Result recap(Result r, double forwardForce, double radius, double torque) {
        if (forwardForce <= 0.0 || torque <= 1e-6) return r;
        double cap = Mth.clamp(forwardForce * radius / torque, 0.0, 1.0);
        if (cap >= r.applied()) return r;
        return new Result(r.factor(), cap, r.slipRatio(), r.slipTarget(), Math.min(cap, r.capacityCap()));
    }

    public static Result step(double factor, double prevSlip,
                              double wheelMs, double vLon, double sideSlip,
                              double lateralUse, double slipLimit,
                              double release, double build, double floor,
                              double forwardForce, double radius, double torque,
                              double dt) {
        double slip = (wheelMs - vLon) / Math.max(vLon, SPEED_FLOOR);

        // friction circle: less longitudinal slip allowed while cornering hard
        double use = Mth.clamp(lateralUse, 0.0, 1.0);
        // For example, lateralUse 0.6 gives sqrt(1 - 0.36) = 0.8 of slipLimit.
        double target = slipLimit * Math.sqrt(Math.max(0.0, 1.0 - use * use));

        double slope = dt > 0.0 ? (slip - prevSlip) / dt : 0.0;
        double projected = slip + slope / Math.max(release, 1e-6);

        double error = Mth.clamp((target - projected) / Math.max(target, 1e-6), -1.0, 1.0);
        double rate = error < 0.0 ? release : build;
        double next = Mth.clamp(factor + rate * error * dt, floor, 1.0);

        double cap = 1.0;
        if (forwardForce > 0.0 && torque > 1e-6) {
            // Forward force times radius, divided by the torque, is the fraction of the torque
            // that the tire can turn into force.
            cap = Mth.clamp(forwardForce * radius / torque, 0.0, 1.0);
        }
        double applied = Math.min(next, cap);

        if (sideSlip > SIDE_SLIP) {
            // Above 4, the cut grows linearly. For example, side slip 8 gives 1 - 4/8 = 0.5, and
            // anything higher stays at 0.5.
            applied *= Mth.clamp(1.0 - (sideSlip - SIDE_SLIP) / SIDE_RANGE, SIDE_FLOOR, 1.0);
        }

        // next is returned without the caps, so the controller state does not absorb the capacity
        // and side-slip cuts.
        return new Result(next, applied, slip, target, cap);
    }
}
