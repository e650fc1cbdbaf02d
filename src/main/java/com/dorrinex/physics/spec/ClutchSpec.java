package com.dorrinex.physics.spec;

/**
 * Clutch model: torque capacity, response, progressive-engage auto cadence, and idle creep.
 */
public record ClutchSpec(
        double maxTorque,
        double lockStiffness,
        double engageTime,
        double launchRpm,
        double launchGrab,
        double holdGrab,
        double flareBand,
        double dumpBand,
        double idleCreep) {

    /** F1 racing clutch. */
    public static final ClutchSpec F1_AUTO =
            new ClutchSpec(600.0, 400.0, 0.15, 9000.0, 1.0, 1.3, 2500.0, 4000.0, 0.1);

    /** Road car manual clutch. */
    public static final ClutchSpec ROAD = new ClutchSpec(450.0, 300.0, 0.35, 1800.0, 0.6, 1.1, 900.0, 1500.0, 0.14);

    /** Truck friction clutch under big torque. */
    public static final ClutchSpec TRUCK = new ClutchSpec(2250.0, 300.0, 0.35, 1800.0, 0.6, 1.1, 900.0, 1500.0, 0.14);

    /** Passenger DCT clutch. */
    public static final ClutchSpec PASSENGER_DCT =
            new ClutchSpec(500.0, 350.0, 0.25, 2400.0, 0.7, 1.2, 900.0, 1450.0, 0.12);

    /** Motorcycle clutch. */
    public static final ClutchSpec MOTORCYCLE = new ClutchSpec(600.0, 350.0, 0.2, 7000.0, 0.8, 1.2, 1950.0, 3100.0, 0.1);
}
