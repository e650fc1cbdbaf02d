package com.dorrinex.physics.tire;

import com.dorrinex.physics.Tire;
import com.dorrinex.physics.spec.TireSpec;

/**
 * Maps a {@link TireSpec.Model} declaration to its singleton {@link Tire}.
 * Exhaustive switch: adding a constant without a branch is a compile error.
 */
public final class TireModels {

    private TireModels() {}

    public static Tire of(TireSpec.Model model) {
        // Returns shared instances, so per-wheel state must live outside the Tire; TMeasyTire
        // keeps it in Contact.
        return switch (model) {
            case ARCADE -> ArcadeTire.INSTANCE;
            case PACEJKA -> PacejkaTire.INSTANCE;
            case FIALA -> FialaTire.INSTANCE;
            case TMEASY -> TMeasyTire.INSTANCE;
        };
    }
}
