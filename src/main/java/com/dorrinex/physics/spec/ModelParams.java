package com.dorrinex.physics.spec;

/**
 * Per-model parameters for {@link TireSpec.Model}. A sealed property so every tire is internally
 * consistent --- exactly one model is active and only its parameters exist.
 */
public sealed interface ModelParams {

    /**
     * Each record pins its own model, so a tire's model tag and its parameter set cannot disagree.
     */
    TireSpec.Model model();

    /**
     * TMeasy's per-axis tables plus transient (first-order-relaxation) tuning.
     */
    record TMeasy(
            TireSpec.Axis longitudinal,
            TireSpec.Axis lateral,
            double slipAtPeakLatLoadRise,
            double relaxLengthLat,
            double bristleDamping,
            double standstillLeak,
            double standstillSpeed)
            implements ModelParams {
        /** Default lateral relaxation length. */
        public static final double DEFAULT_RELAX_LENGTH_LAT = 1.27;

        @Override
        public TireSpec.Model model() {
            return TireSpec.Model.TMEASY;
        }
    }

    /** Pacejka lateral model. */
    record Pacejka(double corneringStiffness, double rFactor, double eFactor) implements ModelParams {
        @Override
        public TireSpec.Model model() {
            return TireSpec.Model.PACEJKA;
        }
    }

    /** Fiala model. */
    record Fiala(double slipStiffness, double corneringStiffness, double muMax, double muMin, double relaxLength)
            implements ModelParams {
        @Override
        public TireSpec.Model model() {
            return TireSpec.Model.FIALA;
        }
    }

    /** Arcade kinematic clamp. */
    record Arcade() implements ModelParams {
        /**
         * Carries no parameters; the model tag alone selects the behaviour.
         */
        @Override
        public TireSpec.Model model() {
            return TireSpec.Model.ARCADE;
        }
    }
}
