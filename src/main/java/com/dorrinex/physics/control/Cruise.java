/*
 * Speed-hold cruise control built on a PI step. Controller holds the on/off state, the target
 * speed and the integral, and turns the pedal input into a throttle each tick. The static step
 * computes the demand and the next integral, and holds the integral at saturation.
 */
package com.dorrinex.physics.control;

import net.minecraft.util.Mth;

public final class Cruise {

    private static final double P = 1.92;

    private static final double I = 1.44;

    private static final double MIN_AUTHORITY = 0.5;

    private Cruise() {
    }

    /**
     * demand is the throttle in 0 to 1. integral is the value to carry into the next step.
     */
    public record Step(double demand, double integral) {
    }

    public static final class Controller {

        private static final double MIN_MS = 2.0;

        private static final double DROP_MS = 1.0;

        private boolean on;
        private double targetMs;
        private double integral;
        private boolean override;

        public boolean on() {
            return on;
        }

        public double targetMs() {
            return targetMs;
        }

        /**
         * The target in m/s times 3.6, rounded; 0 while off.
         */
        public int targetKmh() {
            return on ? (int) Math.round(targetMs * 3.6) : 0;
        }

        public void off() {
            on = false;
            targetMs = 0.0;
            integral = 0.0;
            override = false;
        }

        /**
         * Call once per tick. A button press switches cruise off when it is on. When it is off, a
         * press engages at the current speed, but only at 2 m/s or more, and seeds the integral
         * with the pedal so the throttle does not jump.
         */
        public float throttle(boolean buttonPress, double speedMs,
                              float pedal, float brake, double authority, double dt) {
            if (buttonPress) {
                if (on) {
                    off();
                } else if (speedMs >= MIN_MS) {
                    off();
                    on = true;
                    targetMs = speedMs;
                    integral = Mth.clamp(pedal, 0.0F, 1.0F);
                }
            }
            if (!on) return pedal;

            // Any brake above 0.02, or dropping below 1 m/s, disengages cruise and passes the
            // pedal straight through.
            if (brake > 0.02F || speedMs < DROP_MS) {
                off();
                return pedal;
            }

            Step step = Cruise.step(integral, targetMs, speedMs, authority, dt);

            // driver pressing harder than cruise takes over; on release the current speed becomes the target
            if (pedal > step.demand()) {
                override = true;
                return pedal;
            }
            // The first tick after the driver lifts off resets the target to the current speed.
            // The integral is not updated on that tick.
            if (override) {
                override = false;
                targetMs = speedMs;
                return (float) step.demand();
            }
            integral = step.integral();
            return (float) step.demand();
        }
    }

    /**
     * Uses the gains 1.92 and 1.44, divided by the authority. For example, target 20, speed 19,
     * integral 0.3 and authority 1 give 1.92 + 0.3 = 2.22. The demand is clamped to 1, and the
     * integral stays at 0.3.
     */
    public static Step step(double integral, double targetMs, double speedMs,
                            double authority, double dt) {
        double error = targetMs - speedMs;
        // Authority below 0.5 is treated as 0.5, so the gain is at most 2.
        double gain = 1.0 / Math.max(authority, MIN_AUTHORITY);

        double unclamped = P * gain * error + integral;
        double demand = Mth.clamp(unclamped, 0.0, 1.0);

        // anti-windup: hold the integral while the output is saturated in the error's direction
        boolean railHigh = unclamped > 1.0 && error > 0.0;
        boolean railLow = unclamped < 0.0 && error < 0.0;
        double next = (railHigh || railLow)
                ? integral
                : Mth.clamp(integral + I * gain * error * dt, 0.0, 1.0);
        return new Step(demand, next);
    }
}
