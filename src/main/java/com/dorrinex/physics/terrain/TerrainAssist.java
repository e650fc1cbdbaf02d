package com.dorrinex.physics.terrain;

import com.dorrinex.physics.spec.TerrainAssistSpec;

import net.minecraft.util.Mth;

/**
 * Lifts a wheel toward a climbable rise ahead of it. The probing stays with the caller
 * through {@link Probe}; this only turns the probe readings into a rate-limited lift.
 * Only ever lifts; it never pulls a wheel down.
 *
 * <p>Each probe's rise is measured from the wheel's own rigid column, then reduced by the
 * height the car climbs on its own over that distance at {@code maxVerticalRate / speed}.
 * The largest remainder is the target lift.
 *
 * <p>The knobs come from a {@link TerrainAssistSpec}. Nothing is tuned here.
 */
public final class TerrainAssist {

    /**
     * Why a lift came out as it did, reported in {@link State#why}. lift tests these in the order
     * OFF, AIRBORNE, SLOPE_OK, then NO_RISE or ACTIVE, so only the first matching reason is reported.
     */
    public static final int OFF = 0;       // disabled by the spec or the caller
    public static final int AIRBORNE = 1;  // the rigid length here is past the airborne threshold
    public static final int SLOPE_OK = 2;  // the allowed slope is unbounded or at least 1
    public static final int NO_RISE  = 3;  // no probe asks for a lift
    public static final int ACTIVE   = 4;  // target > 0

    /** The fewest probes a lift is sampled at. */
    private static final int MIN_PROBES = 4;
    /** The most probes a lift is sampled at; past this the spacing widens with the look-ahead. */
    private static final int MAX_PROBES = 12;
    /** Target sample spacing along the look-ahead, in blocks. */
    private static final double PROBE_SPACING = 1.5;
    /** How many times faster the lift falls back than it rises. */
    private static final double RELEASE_RATIO = 3.0;

    /** The selectable assist level. */
    public enum Level {
        OFF("Off"),
        NORMAL("Normal"),
        EXTRA("Extra");

        private final String label;

        Level(String label) {
            this.label = label;
        }

        public String label() {
            return label;
        }

        /** The following level, wrapping around. */
        public Level next() {
            // EXTRA wraps back to OFF.
            return values()[(ordinal() + 1) % values().length];
        }

        public boolean enabled() {
            return this != OFF;
        }
    }

    /**
     * One probe's settled reading, filled by {@link #lift} whatever the outcome. The
     * cross-tick field ({@code lift}) carries the rate-limited lift; the rest are
     * diagnostics.
     */
    public static final class State {
        /** The reported lift, rate-limited toward {@link #target}. */
        public double lift;
        /** The lift the most demanding probe asks for. */
        public double target;
        /** The rise the most demanding probe sees: the rigid length here minus its own. */
        public double rise;
        /** Blocks from the axle to the most demanding probe. */
        public double probeDistance;
        /** Why the lift came out as it did. */
        public int why;
    }

    private TerrainAssist() {
    }

    /**
     * The lift to rate-limit toward; {@code s.lift} carries the cross-tick value.
     *
     * @param spec          the tuning
     * @param enabled       whether the assist is switched on
     * @param extra         use the extra climb, look-ahead and slope limits
     * @param radius        the wheel radius the climb fraction scales
     * @param rigidHere     the rigid length at the wheel's own column
     * @param airborneAbove the rigid length past which the wheel counts as airborne
     * @param carSpeed      horizontal speed
     * @param dt            the tick span
     * @param probe         the column probe
     * @param s             the readings, with the rate-limited lift
     * @return              the lift
     */
    public static double lift(TerrainAssistSpec spec, boolean enabled, boolean extra, double radius, double rigidHere,
                              double airborneAbove, double carSpeed, double dt, Probe probe, State s) {
        // Diagnostics are cleared on every call, so an early exit never reports the previous
        // tick's probe.
        s.target = 0;
        s.rise = 0;
        s.probeDistance = 0;
        if (!spec.enabled() || !enabled) {
            s.why = OFF;
            // Switching off drops the lift at once. Every other exit falls back at the rate limit.
            return s.lift = 0;
        }
        if (rigidHere > airborneAbove) {
            s.why = AIRBORNE;
            return release(spec, dt, s);
        }

        // Extra mode reaches at least extraMaxClimbBlocks, however small the wheel is.
        double reach = extra ? Math.max(radius * spec.maxClimbFraction(), spec.extraMaxClimbBlocks())
                : radius * spec.maxClimbFraction();
        double lookAhead = extra ? spec.extraLookAheadBlocks() : spec.lookAheadBlocks();
        // The slope the car climbs on its own: vertical rate over horizontal speed.
        double ratio = carSpeed > 0.05 ? spec.maxVerticalRate() / carSpeed : Double.MAX_VALUE;
        // Extra mode never exits on the slope. It only caps the slope, so a standstill still gets
        // a lift.
        if (extra) {
            ratio = Math.min(ratio, spec.extraMaxSlope());
        } else if (!Double.isFinite(ratio) || ratio >= 1.0) {
            s.why = SLOPE_OK;
            return release(spec, dt, s);
        }
        // Probe the whole look-ahead at roughly PROBE_SPACING, within the probe count limits.
        int probes = Mth.clamp((int) Math.ceil(lookAhead / PROBE_SPACING), MIN_PROBES, MAX_PROBES);
        double target = 0;
        for (int i = 1; i <= probes; i++) {
            // Starting at i = 1 skips the axle's own column. The last probe sits at the full
            // look-ahead.
            double dist = lookAhead * i / probes;
            double surface = probe.rigidAhead(dist);
            if (Double.isNaN(surface)) continue;
            // Positive when the rigid length ahead is shorter than here.
            double rise = rigidHere - surface;
            // Nothing to lift to, or a rise beyond the climb reach.
            if (rise <= 0 || rise > reach) continue;
            // The part of the rise the car's own climb rate cannot cover by this distance.
            double req = rise - ratio * dist;
            if (req > target) {
                target = req;
                s.rise = rise;
                s.probeDistance = dist;
            }
        }
        target = Math.max(0, target);
        s.target = target;
        s.why = target > 0 ? ACTIVE : NO_RISE;
        return rateLimit(spec, dt, target, s);
    }

    /** Slews the lift toward {@code target} at the spec rate. */
    private static double rateLimit(TerrainAssistSpec spec, double dt, double target, State s) {
        double maxStep = spec.maxVerticalRate() * dt;
        // Rise at the spec rate; fall back at RELEASE_RATIO times it.
        s.lift = target > s.lift ? Math.min(target, s.lift + maxStep) : Math.max(target, s.lift - maxStep * RELEASE_RATIO);
        return s.lift;
    }

    /** Lets the lift fall back toward zero. */
    private static double release(TerrainAssistSpec spec, double dt, State s) {
        return rateLimit(spec, dt, 0, s);
    }

    /** The column probe: the rigid length ahead of the axle, NaN when nothing is found. */
    @FunctionalInterface
    public interface Probe {
        /** @param dist blocks ahead of the axle */
        double rigidAhead(double dist);
    }
}
