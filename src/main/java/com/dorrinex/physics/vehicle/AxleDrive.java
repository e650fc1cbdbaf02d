package com.dorrinex.physics.vehicle;

import com.dorrinex.physics.spec.DriveInputSpec;

/**
 * Per-axle drive ramp. Unless the input is instant, the drive bounds step
 * from the last per-wheel command toward the requested limit instead of
 * jumping to it.
 */
public final class AxleDrive {

    /** Last per-wheel command taken; the ramp steps from here. */
    private double taken;

    /**
     * Records the per-wheel command actually applied; the next min and max bounds both ramp from
     * this value.
     */
    public void took(double perWheel)
    {
        taken = perWheel;
    }

    public double min(DriveInputSpec input, double limit, double dt)
    {
        // The outer clamp keeps a ramped bound from passing the limit.
        return input.isInstant() ? -limit : Math.max(-limit, input.step(taken, -limit, dt));
    }

    public double max(DriveInputSpec input, double limit, double dt)
    {
        return input.isInstant() ? limit : Math.min(limit, input.step(taken, limit, dt));
    }
}
