package com.dorrinex.physics.spec;

/**
 * Traction-control parameters: the target slip, the lowest throttle it may cut to, the rates
 * at which throttle is cut and rebuilt, and the maximum throttle under drag.
 */
public record TractionControlSpec(
        double targetSlip,
        double minThrottle,
        double cutRate,
        double buildRate,
        double dragMaxThrottle) {

    /**
     * Targets 14% slip, never cuts below 2% throttle, and cuts faster than it rebuilds.
     */
    public static final TractionControlSpec DEFAULT = new TractionControlSpec(0.14, 0.02, 10.0, 8.0, 0.3);
}
