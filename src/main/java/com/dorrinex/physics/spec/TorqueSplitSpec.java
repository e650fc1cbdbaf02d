package com.dorrinex.physics.spec;

/**
 * Torque split between the axles: {@code frontBias} is the front share (0.5 = even),
 * {@code lock} the differential lock amount (0 = open) and {@code coupling} the coupling strength.
 */
public record TorqueSplitSpec(
        double frontBias,
        double lock,
        double coupling) {

    /**
     * Even front/rear split with half lock and coupling 50, unlike OPEN, which has neither lock
     * nor coupling.
     */
    public static final TorqueSplitSpec DEFAULT = new TorqueSplitSpec(0.5, 0.5, 50.0);

    /** No lock / coupling — each wheel independent. */
    public static final TorqueSplitSpec OPEN = new TorqueSplitSpec(0.5, 0.0, 0.0);
}
