package com.dorrinex.physics.spec;

/**
 * A tire compound: the grip scale, its load sensitivity, the contact model with that model's
 * {@link ModelParams}, the per-surface response, the thermal behaviour and rolling resistance.
 *
 * <p>Load sensitivity: the grip multiplier is {@code 1 + loadFalloff·(Fz/designLoad − 1)}, held
 * between {@code loadFactorHeavy} and {@code loadFactorLight}.
 */
public record TireSpec(
        double grip,
        double loadFactorLight,
        double loadFactorHeavy,
        double loadFalloff,
        ModelParams params,
        SurfaceResponse.ByCategory surfaces,
        ThermalSpec thermal,
        double rollingResistance) {

    /** The contact model, each with a string id. */
    public enum Model {
        ARCADE("arcade", "Arcade"),
        PACEJKA("pacejka", "Pacejka"),
        FIALA("fiala", "Fiala"),
        TMEASY("tmeasy", "TMeasy");

        private final String id;
        private final String label;

        Model(String id, String label) {
            this.id = id;
            this.label = label;
        }

        public String id() {
            return id;
        }

        public String label() {
            return label;
        }

        /**
         * An unknown or null id returns null instead of throwing.
         */
        public static Model byId(String id) {
            for (var m : values()) {
                if (m.id.equals(id)) {
                    return m;
                }
            }
            return null;
        }
    }

    /**
     * One TMeasy axis: the slip at the force peak, the peak as a share of the tire's peak force,
     * the sliding force as a share of the peak, the slip of full sliding as a multiple of the peak
     * slip, and the initial slope relative to the peak secant.
     */
    public record Axis(double slipAtPeak, double peakRatio, double slideGrip, double slideSlipFactor,
                       double initialStiffness) {
    }

    /** Pacejka fallbacks: B·C = 20, a sliding force 0.8 of the peak, E = −0.5 (peak near slip 0.12). */
    public static final ModelParams.Pacejka PACEJKA_DEFAULTS = new ModelParams.Pacejka(20.0, 0.8, -0.5);

    /** Fiala fallbacks for a road tire near 3 kN: Cκ 60 kN, Cα 50 kN/rad, μ 1.0 falling to 0.75. */
    public static final ModelParams.Fiala FIALA_DEFAULTS = new ModelParams.Fiala(60000.0, 50000.0, 1.0, 0.75, 0.4);

    /** 2011 F1 front slick (245 mm): peak near 9% slip and 6° slip angle, sharp drop past the peak. */
    public static final TireSpec F1_SLICK_FRONT = new TireSpec(1.6, 1.15, 0.75, -0.25,
            new ModelParams.TMeasy(
                    new Axis(0.09, 1.0, 0.80, 4.0, 2.8),
                    new Axis(0.105, 1.0, 0.82, 3.5, 2.5),
                    1.15, 0.35, 1.0, 2.0, 2.0),
            SurfaceResponse.ByCategory.SLICK, new ThermalSpec(100.0, 0.55, 0.004, 0.015), 0.012);

    /** 2011 F1 rear slick (325 mm): the wider, stiffer carcass peaks earlier and relaxes over a longer length. */
    public static final TireSpec F1_SLICK_REAR = new TireSpec(1.6, 1.15, 0.75, -0.25,
            new ModelParams.TMeasy(
                    new Axis(0.085, 1.0, 0.80, 4.0, 2.9),
                    new Axis(0.095, 1.0, 0.82, 3.5, 2.6),
                    1.15, 0.42, 1.0, 2.0, 2.0),
            SurfaceResponse.ByCategory.SLICK, new ThermalSpec(100.0, 0.55, 0.004, 0.015), 0.012);

    /** The model is pinned by the params, so the two can never disagree. */
    public Model model() {
        return params.model();
    }

    /** The params as {@code t}; fails fast if this tire runs a different model. */
    public <T> T params(Class<T> t) {
        if (!t.isInstance(params)) {
            throw new IllegalStateException("tire is " + model() + ", not " + t.getSimpleName());
        }
        return t.cast(params);
    }

    /** Magic Formula stiffness factor: B = (B·C) / C. */
    public double pacejkaB() {
        return params(ModelParams.Pacejka.class).corneringStiffness() / pacejkaC();
    }

    /**
     * Magic Formula shape factor from the sliding-to-peak ratio r: {@code C = 2 − (2/π)·asin(r)},
     * so the curve settles at r of its peak at large slip.
     */
    public double pacejkaC() {
        return 2.0 - 2.0 / Math.PI * Math.asin(Math.max(-1.0, Math.min(1.0, params(ModelParams.Pacejka.class).rFactor())));
    }

    /** Magic Formula curvature factor. */
    public double pacejkaE() {
        return params(ModelParams.Pacejka.class).eFactor();
    }

    public Axis longitudinal() {
        return params(ModelParams.TMeasy.class).longitudinal();
    }

    public Axis lateral() {
        return params(ModelParams.TMeasy.class).lateral();
    }

    /**
     * The lateral slip at peak for a load of {@code q} times the design load: it grows by
     * {@code slipAtPeakLatLoadRise} per extra design load, and is the authored value at q = 1.
     */
    public double latPeakAtLoad(double q) {
        ModelParams.TMeasy p = params(ModelParams.TMeasy.class);
        // Geometric, so the slip stays positive at any load: rise 1.2 gives 1.2x at q 2, 1/1.2 at q 0.
        return p.lateral().slipAtPeak() * Math.pow(p.slipAtPeakLatLoadRise(), q - 1.0);
    }

    /** TMeasy's lateral relaxation length. */
    public double relaxLengthLat() {
        return params(ModelParams.TMeasy.class).relaxLengthLat();
    }
}
