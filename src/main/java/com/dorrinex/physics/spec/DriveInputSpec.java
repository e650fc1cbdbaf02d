package com.dorrinex.physics.spec;

/**
 * The common spool-gate / driven-wheel demand gate that fronts ANY differential {@link DiffParams}
 * --- clutch coupling rate + drive-line lag. Engage {@code rate <= 0} and {@code lag <= 0}
 * pass the demand through unchanged.
 */
public record DriveInputSpec(double engageRateNmPerS, double lagSeconds) {

    /** Instant pass-through. */
    public static final DriveInputSpec INSTANT = new DriveInputSpec(0.0, 0.0);

    /** No gate configured. */
    public boolean isInstant() {
        return engageRateNmPerS <= 0.0 && lagSeconds <= 0.0;
    }

    /**
     * One fixed-dt step of the clutch engage follower + drive-line first-order lag.
     *
     * @param current the effective (lagged) demand carried over from last tick
     * @param target  the instantaneous split-scaled demand this tick
     * @return the new effective demand
     */
    public double step(double current, double target, double dt) {
        // If dt <= 0, both gates are skipped and the target passes through unchanged.
        double x = target;
        if (engageRateNmPerS > 0.0 && dt > 0.0) {
            // The step is capped per tick. For example, 900 Nm/s at dt 0.05 lets demand move at
            // most 45 Nm.
            final double max = engageRateNmPerS * dt;
            final double d = target - current;
            x = current + Math.max(-max, Math.min(max, d));
        }
        if (lagSeconds > 0.0 && dt > 0.0) {
            // This is the exact discrete first-order factor and it stays below 1 for any dt. For
            // example, dt equal to lag gives about 0.63.
            final double a = 1.0 - Math.exp(-dt / lagSeconds);
            // The lag blends from the previous value toward the rate-limited value, so the two
            // gates stack.
            x = current + (x - current) * a;
        }
        return x;
    }
}
