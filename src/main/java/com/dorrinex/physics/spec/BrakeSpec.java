/*
 * Record of brake tuning: braking strength, the ABS switch with its slip, dump, build,
 * minimum-speed and floor settings, and apply time.
 */
package com.dorrinex.physics.spec;

import com.dorrinex.physics.control.Abs;

/**
 * The brake model --- braking force, ABS, and actuation.
 */
public record BrakeSpec(
        double strength,
        boolean abs,
        double absSlipThreshold,
        double absDumpRate,
        double absBuildRate,
        double absMinSpeed,
        double absFloor,
        double applyTime) {

    /**
     * The ABS floor comes from the Abs constant; the other values are set here.
     */
    public static final BrakeSpec DEFAULT = new BrakeSpec(2000.0, true, 0.15, 10.0, 3.0, 1.5, Abs.DEFAULT_FLOOR, 0.2);
}
