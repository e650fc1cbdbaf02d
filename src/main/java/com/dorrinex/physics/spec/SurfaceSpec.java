package com.dorrinex.physics.spec;

/**
 * The typed simulation payload of a surface --- all the envelope-shaping fields.
 */
public record SurfaceSpec(
        Category category,
        double peakMu,
        double slipAtPeakScale,
        double slideGripScale,
        double rollingResistanceScale) {

    /** Surface classification. */
    public enum Category {
        ROAD,
        DIRT,
        GRAVEL,
        SAND
    }

    /** Dry tarmac --- all scales identity. */
    public static final SurfaceSpec DRY_DEFAULT = new SurfaceSpec(Category.ROAD, 1.0, 1.0, 1.0, 1.0);

    /** Wet tarmac --- lower grip, slightly looser, slightly more rolling resistance. */
    public static final SurfaceSpec WET_DEFAULT = new SurfaceSpec(Category.ROAD, 0.65, 1.1, 0.95, 1.2);

    public static final SurfaceSpec DRY_DIRT = new SurfaceSpec(Category.DIRT, 0.6, 1.8, 1.1, 2.0);

    public static final SurfaceSpec WET_DIRT = new SurfaceSpec(Category.DIRT, 0.45, 2.0, 1.1, 3.0);

    public static final SurfaceSpec DRY_GRAVEL = new SurfaceSpec(Category.GRAVEL, 0.55, 2.2, 1.1, 3.0);

    public static final SurfaceSpec WET_GRAVEL = new SurfaceSpec(Category.GRAVEL, 0.50, 2.2, 1.1, 3.5);

    /** Sand bogs down --- very high rolling resistance, large slip. */
    public static final SurfaceSpec DRY_SAND = new SurfaceSpec(Category.SAND, 0.45, 2.8, 1.15, 6.0);

    public static final SurfaceSpec WET_SAND = new SurfaceSpec(Category.SAND, 0.55, 2.4, 1.15, 4.0);

    /** This spec scaled by a {@link SurfaceResponse} (identity short-circuits). */
    public SurfaceSpec scaledBy(SurfaceResponse r) {
        // This is a reference comparison, so only the NEUTRAL instance short-circuits. An
        // equal-valued copy still multiplies and gives an equal result.
        if (r == SurfaceResponse.NEUTRAL) {
            return this;
        }
        // The category is kept and each field multiplies. For example, DRY_DIRT peakMu 0.6 under
        // the ALL_TERRAIN loose response of 1.45 gives 0.87.
        return new SurfaceSpec(
                category,
                peakMu * r.peakMuScale(),
                slipAtPeakScale * r.slipAtPeakScale(),
                slideGripScale * r.slideGripScale(),
                rollingResistanceScale * r.rollingResistanceScale());
    }
}
