package com.dorrinex.registry;

import com.dorrinex.DorriNex;
import com.dorrinex.physics.vehicle.Corner;

import dev.ryanhcode.offroad.content.components.TireLike;
import dev.ryanhcode.offroad.index.OffroadDataComponents;

import net.minecraft.world.item.ItemStack;

/**
 * Reads an item stack as a fitted tire. The Motorsport-specific data components are optional:
 * a tire without them falls back to defaults derived from the car.
 */
public final class FittedTire {
    private FittedTire() {}

    public static double mass(final ItemStack stack, final double carMass) {
        // A tire with no mass component passes 0 to Corner.wheelMass, together with the car mass.
        return Corner.wheelMass(stack.getOrDefault(DorriNex.TIRE_MASS, 0.0F), carMass);
    }

    /** Rolling radius comes from the Offroad tire component; without one, noTireRadius is used. */
    public static double inertia(final ItemStack stack, final double carMass,
                                 final double noTireRadius) {
        final TireLike tire = stack.get(OffroadDataComponents.TIRE);
        final double radius = (tire != null) ? tire.radius() : noTireRadius;
        return Corner.wheelInertia(radius, mass(stack, carMass));
    }

    /** The load a tire without a rated design load is stiffened for: the static weight on its corner. */
    public static float foreignDesignLoad(final double sprungMassPerWheel, final double gravity) {
        // Example: 300 sprung mass per wheel at gravity 9.81 gives 2943.
        return (float) (sprungMassPerWheel * gravity);
    }

    public static float designLoad(final ItemStack stack,
                                   final double sprungMassPerWheel, final double gravity) {
        final float designLoad = stack.getOrDefault(DorriNex.TIRE_DESIGN_LOAD, 0.0F);
        // A zero or negative rated load counts as unrated.
        return designLoad > 0.0F
                ? designLoad
                : foreignDesignLoad(sprungMassPerWheel, gravity);
    }

    /**
     * Vertical spring rate. A tire without a rated design load uses the static corner weight and
     * the default deflection; a rated one is never softer than the corner weight requires.
     */
    public static double verticalRate(final ItemStack stack, final double radius,
                                      final double sprungMassPerWheel, final double gravity) {
        final float designLoad = stack.getOrDefault(DorriNex.TIRE_DESIGN_LOAD, 0.0F);
        // If the component is absent, the deflection is 0.035.
        final float deflection = stack.getOrDefault(DorriNex.TIRE_VERTICAL_DEFLECTION, TireEntry.DEFAULT_VERTICAL_DEFLECTION);

        // An unrated tire always uses 0.035, even if it carries its own deflection.
        if (designLoad <= 0.0F) {
            return TireEntry.verticalRate(
                    foreignDesignLoad(sprungMassPerWheel, gravity), radius, TireEntry.DEFAULT_VERTICAL_DEFLECTION);
        }
        // Example: rated 2000 with a corner weight of 2943 is sized for 2943.
        return TireEntry.verticalRate(
                Math.max(designLoad, sprungMassPerWheel * gravity), radius, deflection);
    }
}
