package com.dorrinex.physics.spec;

/**
 * How a surface modulates the tire envelope. Applied by {@link SurfaceSpec#scaledBy} / the
 * per-category {@link ByCategory} table.
 */
public record SurfaceResponse(
        double peakMuScale,
        double slipAtPeakScale,
        double slideGripScale,
        double rollingResistanceScale) {

    /** Identity (no surface modulation). */
    public static final SurfaceResponse NEUTRAL = new SurfaceResponse(1.0, 1.0, 1.0, 1.0);

    /**
     * Per-{@link SurfaceSpec.Category} modulation; {@link #offRoad} writes one shared value for all
     * three non-road categories.
     */
    public record ByCategory(
            SurfaceResponse road, SurfaceResponse dirt, SurfaceResponse gravel, SurfaceResponse sand) {

        /**
         * Every category holds the very NEUTRAL instance, so SurfaceSpec.scaledBy returns the spec
         * itself for any category.
         */
        public static final ByCategory NEUTRAL =
                new ByCategory(SurfaceResponse.NEUTRAL, SurfaceResponse.NEUTRAL, SurfaceResponse.NEUTRAL, SurfaceResponse.NEUTRAL);

        /**
         * The exhaustive switch has no default, so adding a Category breaks compilation here until
         * it is mapped.
         */
        public SurfaceResponse of(SurfaceSpec.Category c) {
            return switch (c) {
                case ROAD -> road;
                case DIRT -> dirt;
                case GRAVEL -> gravel;
                case SAND -> sand;
            };
        }

        /** Road response plus one shared response for dirt, gravel and sand. */
        public static ByCategory offRoad(SurfaceResponse onRoad, SurfaceResponse onLoose) {
            // Dirt, gravel and sand receive the same instance, so they always respond identically.
            return new ByCategory(onRoad, onLoose, onLoose, onLoose);
        }

        /** SLICK grips better on road and worse on dirt/gravel/sand. */
        public static final ByCategory SLICK = offRoad(
                new SurfaceResponse(1.1, 0.85, 1.0, 0.9), new SurfaceResponse(0.65, 0.9, 0.95, 1.2));

        /** ALL_TERRAIN is best on loose (dirt/gravel/sand), weaker on-road. */
        public static final ByCategory ALL_TERRAIN = offRoad(
                new SurfaceResponse(0.9, 1.15, 1.0, 1.1), new SurfaceResponse(1.45, 1.1, 1.05, 0.7));
    }
}
