package com.dorrinex.physics.spec;

/**
 * Terrain assist tuning (see {@code TerrainAssist}): the lift's rise rate (blocks/s), how far it
 * reaches as a fraction of the wheel radius and how far ahead it probes, plus the extra level's
 * slope cap, its reach in blocks and its look-ahead.
 */
public record TerrainAssistSpec(
        double maxVerticalRate,
        double maxClimbFraction,
        double lookAheadBlocks,
        double extraMaxSlope,
        double extraMaxClimbBlocks,
        double extraLookAheadBlocks) {

    /** Half a wheel radius within 3 blocks; the extra level climbs a full block within 6. */
    public static final TerrainAssistSpec DEFAULT = new TerrainAssistSpec(2.0, 0.5, 3.0, 0.5, 1.0, 6.0);

    /** Whether the assist can lift at all: it needs a rise rate, a reach and a look-ahead. */
    public boolean enabled() {
        return maxVerticalRate > 0.0 && maxClimbFraction > 0.0 && lookAheadBlocks > 0.0;
    }

    /** Whether the extra level adds anything: a lifting assist with an extra reach and look-ahead. */
    public boolean extraEnabled() {
        return enabled() && extraMaxClimbBlocks > 0.0 && extraLookAheadBlocks > 0.0;
    }
}
