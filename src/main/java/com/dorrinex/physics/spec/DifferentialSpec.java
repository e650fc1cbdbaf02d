package com.dorrinex.physics.spec;

/**
 * A differential: open / clutch-LSD / locked. Per-type parameters live on {@link DiffParams}
 * (only the active type carries extra fields). {@link DriveInputSpec} is the common spool-gate that
 * applies to whatever type.
 */
public record DifferentialSpec(DiffParams params, DriveInputSpec input) {

    /** The behaviour family, each with a string id. */
    public enum Type {
        OPEN("open"),
        CLUTCH_LSD("clutch_lsd"),
        LOCKED("locked");

        private final String id;

        Type(String id) {
            this.id = id;
        }

        public String id() {
            return id;
        }

        /**
         * An unknown or null id returns null instead of throwing, so callers must check the
         * result.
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
     * The type is derived from the params rather than stored, so the two can never disagree.
     */
    public Type type() {
        return params.type();
    }

    /** The per-type parameters as {@code t}; fails fast if this differential is a different type. */
    public <T extends DiffParams> T params(Class<T> t) {
        // This uses isInstance, so the runtime params must match the requested record. A mismatch
        // throws rather than returning null.
        if (!t.isInstance(params)) {
            throw new IllegalStateException("differential is " + type() + ", not " + t.getSimpleName());
        }
        return t.cast(params);
    }

    /** Default single differential --- a 200/40 ClutchLSD, instant engage. */
    public static final DifferentialSpec DEFAULT =
            new DifferentialSpec(new DiffParams.ClutchLsd(200.0, 40.0, 0.0, 0.0), DriveInputSpec.INSTANT);

    /** Open differential. */
    public static final DifferentialSpec OPEN = new DifferentialSpec(new DiffParams.Open(), DriveInputSpec.INSTANT);

    /** Welded spool. */
    public static final DifferentialSpec SPOOL = new DifferentialSpec(new DiffParams.Locked(), DriveInputSpec.INSTANT);

    /** Truck tandem bridge --- a Clutch-LSD under a real spool-gate. */
    public static final DifferentialSpec TRUCK_TANDEM =
            new DifferentialSpec(new DiffParams.ClutchLsd(600.0, 120.0, 0.0, 0.0), new DriveInputSpec(900.0, 0.0));
}
