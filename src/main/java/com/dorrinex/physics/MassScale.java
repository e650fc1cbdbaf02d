/*
 * Divides a mass by the reference 68.5, raising masses below 0.05 first, so 137 gives 2.0.
 */
package com.dorrinex.physics;

public final class MassScale {

    public static final double REFERENCE_CAR_MASS = 68.5;

    private MassScale() {
    }

    public static double measured(double carMass) {
        return Math.max(0.05, carMass) / REFERENCE_CAR_MASS;
    }

    public static double design(double designVehicleMassBlocks) {
        return Math.max(0.05, designVehicleMassBlocks) / REFERENCE_CAR_MASS;
    }
}
