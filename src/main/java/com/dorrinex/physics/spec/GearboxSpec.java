/*
 * Immutable gearbox description: forward and reverse ratios, optional final drive, shift flags and
 * timing, the clutch, and the center and inter-axle torque splits. The compact constructor rejects
 * a missing or empty ratio list and any non-positive ratio, then stores an unmodifiable copy, so
 * every built instance has at least one positive forward gear. All the presets use the single
 * sequential type. Accessors clamp gear indices and fall back to an engine-supplied final drive
 * when none is set.
 */
package com.dorrinex.physics.spec;

import java.util.List;
import java.util.Optional;

/**
 * The gearbox model --- forward ratios, reverse, final drive, and shift actuation, plus the
 * drivetrain topology as typed {@link TorqueSplitSpec}s.
 */
public record GearboxSpec(
        Type type,
        List<Double> forwardRatios,
        double reverseRatio,
        Optional<Double> finalDrive,
        boolean semiAuto,
        double shiftInterruptTime,
        boolean revMatch,
        ClutchSpec clutch,
        TorqueSplitSpec centerDiff,
        TorqueSplitSpec interAxleDiff) {

    /** The gearbox mechanism (the shift actuation pattern). */
    public enum Type {
        SEQUENTIAL("sequential");

        private final String id;

        Type(String id) {
            this.id = id;
        }

        public String id() {
            return id;
        }

        /**
         * Linear search over the constants by exact, case-sensitive id. An unknown id, or null,
         * returns null rather than throwing, so callers must check the result.
         */
        public static Type byId(String id) {
            for (var t : values()) {
                if (t.id.equals(id)) {
                    return t;
                }
            }
            return null;
        }
    }

    /**
     * Validation runs before the fields are assigned, so a bad list never produces an instance.
     */
    public GearboxSpec {
        if (forwardRatios == null || forwardRatios.isEmpty()) {
            throw new IllegalArgumentException("Gearbox has no forward gears");
        }
        for (final double r : forwardRatios) {
            // Written as a negated comparison so that NaN fails along with zero and negatives.
            if (!(r > 0)) {
                throw new IllegalArgumentException("Gear ratios must be positive, got " + r);
            }
        }

        // Copied after validation, so later changes to the caller's list cannot alter the gearbox.
        forwardRatios = List.copyOf(forwardRatios);
    }

    /** F1: 7-speed seamless, auto clutch. */
    public static final GearboxSpec F1_SEAMLESS_7 = new GearboxSpec(
            Type.SEQUENTIAL,
            List.of(3.2, 2.6, 2.0, 1.6, 1.3, 1.0, 0.85),
            3.2,
            Optional.empty(),
            true,
            0.0,
            true,
            ClutchSpec.F1_AUTO,
            TorqueSplitSpec.DEFAULT,
            TorqueSplitSpec.OPEN);

    /** Road car 5-speed manual. */
    public static final GearboxSpec ROAD_MANUAL_5 = new GearboxSpec(
            Type.SEQUENTIAL,
            List.of(3.55, 1.95, 1.28, 0.95, 0.76),
            3.4,
            Optional.of(11.0),
            false,
            0.0,
            false,
            ClutchSpec.ROAD,
            TorqueSplitSpec.DEFAULT,
            TorqueSplitSpec.OPEN);

    /** Passenger 6-speed DCT, auto. */
    public static final GearboxSpec PASSENGER_DCT_6 = new GearboxSpec(
            Type.SEQUENTIAL,
            List.of(3.77, 2.09, 1.47, 1.10, 0.87, 0.72),
            3.99,
            Optional.empty(),
            true,
            0.05,
            true,
            ClutchSpec.PASSENGER_DCT,
            TorqueSplitSpec.DEFAULT,
            TorqueSplitSpec.OPEN);

    /** Truck 10-speed manual, heavy clutch. */
    public static final GearboxSpec TRUCK_MANUAL_10 = new GearboxSpec(
            Type.SEQUENTIAL,
            List.of(12.90, 9.20, 6.70, 4.90, 3.60, 2.60, 1.90, 1.40, 1.00, 0.73),
            12.0,
            Optional.empty(),
            false,
            0.3,
            false,
            ClutchSpec.TRUCK,
            TorqueSplitSpec.DEFAULT,
            TorqueSplitSpec.OPEN);

    /** Motorcycle 6-speed quickshifter. */
    public static final GearboxSpec MOTORCYCLE_QUICKSHIFT_6 = new GearboxSpec(
            Type.SEQUENTIAL,
            List.of(2.600, 2.176, 1.842, 1.579, 1.381, 1.250),
            2.6,
            Optional.empty(),
            true,
            0.05,
            true,
            ClutchSpec.MOTORCYCLE,
            TorqueSplitSpec.DEFAULT,
            TorqueSplitSpec.OPEN);

    /**
     * Counts forward gears only; reverse is not included.
     */
    public int gearCount() {
        return forwardRatios.size();
    }

    /**
     * An empty finalDrive defers to the caller: ROAD_MANUAL_5 returns 11.0 whatever is passed,
     * while F1_SEAMLESS_7 returns the argument.
     */
    public double finalDriveOr(double engineFinalDrive) {
        return finalDrive.orElse(engineFinalDrive);
    }

    public double forwardRatio(int gear) {
        // Clamps rather than throwing, and indices are zero-based: with ROAD_MANUAL_5, gear -1
        // gives index 0 (3.55) and gear 9 gives index 4 (0.76).
        final int i = Math.max(0, Math.min(forwardRatios.size() - 1, gear));
        return forwardRatios.get(i);
    }
}
