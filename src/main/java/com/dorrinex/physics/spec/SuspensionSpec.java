package com.dorrinex.physics.spec;

import java.util.Optional;

/**
 * Spring-damper corner suspension. Stiffness is given as a natural frequency in Hz
 * ({@link #naturalFreqHz}) plus a damping ratio ({@link #dampingRatio}) rather than a raw spring rate.
 *
 * <p>{@link #driven} optionally forces the drive role of the axle; {@link #drivenOr(boolean)} falls back
 * to the caller's default when it is unset.
 *
 * <p>{@link #maxSteerDegrees} is the full-lock steering angle in degrees, {@link #steerFullLockSpeed}
 * the speed parameter for reaching it, and {@link #ackermann} scales the per-wheel steering term
 * ({@link #wheelSteerK(double)}).
 *
 * <p>{@link #rideHeight} is a static ride-height trim in blocks; {@link #maxRideHeight} the upper limit.
 */
public record SuspensionSpec(
        Type type,
        Optional<Boolean> driven,
        double naturalFreqHz,
        double dampingRatio,
        double rideHeight,
        double trackWidth,
        double maxSteerDegrees,
        double ackermann,
        double camberDeg,
        double camberStiffness,
        double steerFullLockSpeed,
        double rollInfluence,
        double maxRideHeight,
        SuspensionArt art,
        BrakeSpec brakes,
        DamperSpec damper,
        TerrainAssistSpec terrainAssist) {

    /** Default full-lock steering angle, degrees. */
    public static final double DEFAULT_MAX_STEER_DEGREES = 26.0;

    /** Default static camber, degrees. */
    public static final double DEFAULT_CAMBER_DEG = -3.0;
    /** Default camber-stiffness factor. */
    public static final double DEFAULT_CAMBER_STIFFNESS = 5.3227;

    /** Default speed parameter for reaching full steering lock. */
    public static final double DEFAULT_STEER_FULL_LOCK_SPEED = 60.0;

    /** Default roll influence. */
    public static final double DEFAULT_ROLL_INFLUENCE = 0.2;

    /** Default maximum ride height. */
    public static final double DEFAULT_MAX_RIDE_HEIGHT = 1.2;

    /** Default ride-height trim (none). */
    public static final double DEFAULT_RIDE_HEIGHT = 0.0;

    /** Default track width, blocks. */
    public static final double DEFAULT_TRACK_WIDTH = 3.125;

    /**
     * Once driven is set, by a preset or by withDriven, the fallback is ignored; only an empty
     * Optional defers to the caller.
     */
    public boolean drivenOr(boolean fallback) {
        return driven.orElse(fallback);
    }

    /**
     * Copies every other field unchanged; the result always carries an explicit driven value.
     */
    public SuspensionSpec withDriven(boolean driven) {
        return new SuspensionSpec(type, Optional.of(driven), naturalFreqHz, dampingRatio,
                rideHeight, trackWidth, maxSteerDegrees, ackermann, camberDeg, camberStiffness,
                steerFullLockSpeed, rollInfluence, maxRideHeight, art, brakes, damper,
                terrainAssist);
    }

    /**
     * Linear in both factors, e.g. ackermann 0.96 with track/wheelbase 0.5 gives 0.48; ackermann 0
     * makes the term zero and a negative ackermann flips its sign.
     */
    public double wheelSteerK(double trackOverWheelbase) { return ackermann * trackOverWheelbase; }

    /** Gravity-driven static deflection (blocks) of this corner: {@code g / ω₀²}. */
    public double staticSagBlocks(double gravity) {
        // Converts Hz to rad/s, e.g. 2.18 Hz gives about 13.70 rad/s, so ω₀² is about 187.6.
        double omega0 = 2.0 * Math.PI * naturalFreqHz;
        // With gravity 9.81 that is about 0.052 blocks. A zero frequency gives infinite sag (or
        // NaN with zero gravity), because double division does not throw.
        return gravity / (omega0 * omega0);
    }

    /**
     * Each constant carries a string id that byId matches.
     */
    public enum Type {
        VERTICAL_STRUT("vertical_strut");

        private final String id;

        Type(String id) { this.id = id; }

        public String id() { return id; }

        /**
         * The match is exact and case-sensitive. An unknown or null id returns null rather than
         * throwing, so callers must check the result.
         */
        public static Type byId(String id) {
            for (Type t : values()) if (t.id.equals(id)) return t;
            return null;
        }
    }

    /**
     * Shipped suspension presets.
     *
     * <ul>
     *   <li><b>SOFT</b> -- 1.37 Hz, damping 0.35.</li>
     *   <li><b>MEDIUM</b> -- 2.18 Hz, damping 0.55.</li>
     *   <li><b>FIRM</b> -- 4.9 Hz, damping 0.7.</li>
     *   <li><b>RACE</b> -- 4.6 Hz, damping 0.7, ackermann 0.96, undriven.</li>
     *   <li><b>RACE_REAR</b> -- RACE's tuning as a driven axle with -1.5 deg camber.</li>
     * </ul>
     */
    public static final SuspensionSpec SOFT = new SuspensionSpec(
            Type.VERTICAL_STRUT, Optional.empty(), 1.37, 0.35, DEFAULT_RIDE_HEIGHT, DEFAULT_TRACK_WIDTH, DEFAULT_MAX_STEER_DEGREES, 0.0, DEFAULT_CAMBER_DEG, DEFAULT_CAMBER_STIFFNESS, DEFAULT_STEER_FULL_LOCK_SPEED, DEFAULT_ROLL_INFLUENCE, DEFAULT_MAX_RIDE_HEIGHT, SuspensionArt.DEFAULT, BrakeSpec.DEFAULT,
            DamperSpec.F1_DIGRESSIVE, TerrainAssistSpec.DEFAULT);
    /**
     * Differs from SOFT only in natural frequency and damping ratio.
     */
    public static final SuspensionSpec MEDIUM = new SuspensionSpec(
            Type.VERTICAL_STRUT, Optional.empty(), 2.18, 0.55, DEFAULT_RIDE_HEIGHT, DEFAULT_TRACK_WIDTH, DEFAULT_MAX_STEER_DEGREES, 0.0, DEFAULT_CAMBER_DEG, DEFAULT_CAMBER_STIFFNESS, DEFAULT_STEER_FULL_LOCK_SPEED, DEFAULT_ROLL_INFLUENCE, DEFAULT_MAX_RIDE_HEIGHT, SuspensionArt.DEFAULT, BrakeSpec.DEFAULT,
            DamperSpec.F1_DIGRESSIVE, TerrainAssistSpec.DEFAULT);
    public static final SuspensionSpec FIRM = new SuspensionSpec(
            Type.VERTICAL_STRUT, Optional.empty(), 4.9, 0.7, DEFAULT_RIDE_HEIGHT, DEFAULT_TRACK_WIDTH, DEFAULT_MAX_STEER_DEGREES, 0.0, DEFAULT_CAMBER_DEG, DEFAULT_CAMBER_STIFFNESS, DEFAULT_STEER_FULL_LOCK_SPEED, DEFAULT_ROLL_INFLUENCE, DEFAULT_MAX_RIDE_HEIGHT, SuspensionArt.DEFAULT, BrakeSpec.DEFAULT,
            DamperSpec.F1_DIGRESSIVE, TerrainAssistSpec.DEFAULT);
    /**
     * Optional.of(false) forces this axle undriven whatever default the caller passes to drivenOr.
     */
    public static final SuspensionSpec RACE = new SuspensionSpec(
            Type.VERTICAL_STRUT, Optional.of(false), 4.6, 0.7, DEFAULT_RIDE_HEIGHT, DEFAULT_TRACK_WIDTH, DEFAULT_MAX_STEER_DEGREES, 0.96, DEFAULT_CAMBER_DEG, DEFAULT_CAMBER_STIFFNESS, DEFAULT_STEER_FULL_LOCK_SPEED, DEFAULT_ROLL_INFLUENCE, DEFAULT_MAX_RIDE_HEIGHT, SuspensionArt.DEFAULT, BrakeSpec.DEFAULT,
            DamperSpec.F1_DIGRESSIVE, TerrainAssistSpec.DEFAULT);
    /** RACE's tuning for the rear axle: driven, with less negative camber (-1.5 deg). */
    public static final SuspensionSpec RACE_REAR = new SuspensionSpec(
            Type.VERTICAL_STRUT, Optional.of(true), 4.6, 0.7, DEFAULT_RIDE_HEIGHT, DEFAULT_TRACK_WIDTH, DEFAULT_MAX_STEER_DEGREES, 0.96, -1.5, DEFAULT_CAMBER_STIFFNESS, DEFAULT_STEER_FULL_LOCK_SPEED, DEFAULT_ROLL_INFLUENCE, DEFAULT_MAX_RIDE_HEIGHT, SuspensionArt.DEFAULT, BrakeSpec.DEFAULT,
            DamperSpec.F1_DIGRESSIVE, TerrainAssistSpec.DEFAULT);
    /**
     * Passenger-car strut: 1.8 Hz, damping 0.3, 0.2 ride-height trim, track 3.0, 31 deg steering lock,
     * ackermann -0.8, camber -1.0, road damper.
     */
    public static final SuspensionSpec PASSENGER_STRUT = new SuspensionSpec(
            Type.VERTICAL_STRUT, Optional.empty(), 1.8, 0.3, 0.20, 3.0, 31.0, -0.8, -1.0, DEFAULT_CAMBER_STIFFNESS, DEFAULT_STEER_FULL_LOCK_SPEED, DEFAULT_ROLL_INFLUENCE, DEFAULT_MAX_RIDE_HEIGHT, SuspensionArt.DEFAULT, BrakeSpec.DEFAULT,
            DamperSpec.ROAD, TerrainAssistSpec.DEFAULT);
    /**
     * Truck strut: 2.08 Hz, damping 0.25, 0.4 ride-height trim, track 4.0, 42 deg steering lock,
     * ackermann -1.0, camber -0.5, truck damper.
     */
    public static final SuspensionSpec TRUCK_STRUT = new SuspensionSpec(
            Type.VERTICAL_STRUT, Optional.empty(), 2.08, 0.25, 0.40, 4.0, 42.0, -1.0, -0.5, DEFAULT_CAMBER_STIFFNESS, DEFAULT_STEER_FULL_LOCK_SPEED, DEFAULT_ROLL_INFLUENCE, DEFAULT_MAX_RIDE_HEIGHT, SuspensionArt.DEFAULT, BrakeSpec.DEFAULT,
            DamperSpec.TRUCK, TerrainAssistSpec.DEFAULT);
}
