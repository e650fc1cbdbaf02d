/*
 * Anti-lock braking as a stateless step function over a small State holder. Each call measures how
 * far the wheel lags the ground speed and adds the slip trend to project ahead. It then moves a
 * brake factor down quickly or up slowly, kept between a floor and 1.
 */
package com.dorrinex.physics.control;

import net.minecraft.util.Mth;

public final class Abs {

    public static final double DEFAULT_FLOOR = 0.05;

    private Abs() {
    }

    /**
     * Keep one State per wheel and reset it when braking starts again, so a stale prevSlip does
     * not create a false slope.
     */
    public static final class State {
        public double factor = 1.0;
        private double prevSlip = Double.NaN;

        public void reset() {
            factor = 1.0;
            prevSlip = Double.NaN;
        }
    }

    /**
     * This is positive when the wheel is slower than the ground. With omega times radius equal to
     * 8 and vLon 10, the result is 2/10 = 0.2. Speeds below 2 divide by 2 so the ratio stays
     * bounded near standstill.
     */
    public static double lockSlip(double omega, double radius, double vLon) {
        return -(omega * radius - vLon) * Math.signum(vLon) / Math.max(Math.abs(vLon), 2.0);
    }

    /**
     * Inverts lockSlip to give the wheel speed that sits exactly at the threshold. For example, v
     * 10 and threshold 0.2 give (10 - 2)/radius. The result is never below zero.
     */
    public static double holdOmega(double radius, double vLon, double slipThreshold) {
        double v = Math.abs(vLon);
        return Math.max(0.0, (v - slipThreshold * Math.max(v, 2.0)) / radius);
    }

    public static double step(State s, double omega, double radius, double vLon,
                              double slipThreshold, double release, double build,
                              double floor, double dt) {
        double slip = lockSlip(omega, radius, vLon);
        double slope = Double.isFinite(s.prevSlip) && dt > 0.0
                ? (slip - s.prevSlip) / dt : 0.0;
        s.prevSlip = slip;

        // look ahead along the slip trend so the release reacts before lock-up
        double projected = slip + slope / Math.max(release, 1e-6);
        double error = Mth.clamp((slipThreshold - projected) / slipThreshold, -1.0, 1.0);

        // A negative error means projected slip is past the threshold, so the factor falls at the
        // release rate; otherwise it recovers at the build rate.
        double rate = error < 0.0 ? release : build;
        s.factor = Mth.clamp(s.factor + rate * error * dt, floor, 1.0);
        return s.factor;
    }
}
