/*
 * Sealed set of per-type differential parameter records. Each record reports its own Type, so a
 * DifferentialSpec derives its type from whichever record it holds.
 */
package com.dorrinex.physics.spec;

/**
 * Per-type differential parameters; only the active type carries extra fields.
 */
public sealed interface DiffParams {

    DifferentialSpec.Type type();

    record Open() implements DiffParams {
        @Override
        public DifferentialSpec.Type type() {
            return DifferentialSpec.Type.OPEN;
        }
    }

    /**
     * Only this variant carries numbers; the Open and Locked records have no fields.
     */
    record ClutchLsd(
            double antiSlipTorque, double driftAntiSlipTorque, double torqueSensitivity, double decelerationFactor)
            implements DiffParams {
        @Override
        public DifferentialSpec.Type type() {
            return DifferentialSpec.Type.CLUTCH_LSD;
        }
    }

    record Locked() implements DiffParams {
        @Override
        public DifferentialSpec.Type type() {
            return DifferentialSpec.Type.LOCKED;
        }
    }
}
