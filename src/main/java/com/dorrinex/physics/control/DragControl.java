/*
 * Adjusts a throttle value, kept between 0 and a ceiling, so that the wheel's lag behind vehicle
 * speed follows a target slip. Too much slip raises it at applyRate and too little lowers it at
 * releaseRate. A ceiling of zero or less always gives 0.
 */
package com.dorrinex.physics.control;

import net.minecraft.util.Mth;

public final class DragControl {

    private DragControl() {
    }

    public static double step(double throttle, double wheelMs, double vLon,
                              double targetSlip, double ceiling,
                              double releaseRate, double applyRate, double dt) {
        if (ceiling <= 0.0) return 0.0;

        // This is positive when the wheel is slower than the vehicle, with speeds below 2 divided
        // by 2.
        double slip = (vLon - wheelMs) / Math.max(vLon, 2.0);

        double error = Mth.clamp((slip - targetSlip) / Math.max(targetSlip, 1e-6), -1.0, 1.0);

        double rate = error > 0.0 ? applyRate : releaseRate;

        return Mth.clamp(throttle + rate * error * ceiling * dt, 0.0, ceiling);
    }
}
