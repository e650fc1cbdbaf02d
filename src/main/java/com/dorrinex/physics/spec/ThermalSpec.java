package com.dorrinex.physics.spec;

/**
 * Tire thermal parameters: the optimal tire temperature in degrees C, the grip factor applied
 * to a cold tire, and the heating and cooling rates.
 */
public record ThermalSpec(
        double optimalTempC,
        double coldGripFactor,
        double heatingRate,
        double coolingRate) {

    /**
     * Optimum 70 °C, a cold tire keeps 60% grip, and cooling is four times faster than heating.
     */
    public static final ThermalSpec DEFAULT = new ThermalSpec(70.0, 0.6, 0.005, 0.02);
}
