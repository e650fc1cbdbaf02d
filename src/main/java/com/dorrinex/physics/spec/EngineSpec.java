package com.dorrinex.physics.spec;

import java.util.List;

/**
 * The engine model: a real engine's torque curve (N·m at the crank over rpm) between idle and
 * redline, its inertia (kg m²), engine braking, stall speed and starter, and the semi-auto shift
 * points. The torque is the real engine's in the real car of {@link #realVehicleMassKg}; in world
 * it is scaled by {@link #designVehicleMassBlocks} over that mass, so a car of the design mass
 * (in-world units, {@link com.dorrinex.physics.MassScale}) pulls like the real one.
 *
 * <p>{@link #engineBrakeFraction} is the braking torque at redline with the throttle closed, as a
 * share of the peak torque; {@link #finalDrive} is used unless the gearbox names its own. A
 * {@link #stallRpm} of 0 never stalls.
 */
public record EngineSpec(
        double designVehicleMassBlocks,
        double idleRpm,
        double redlineRpm,
        double shiftUpRpm,
        double shiftDownRpm,
        double drivelineEfficiency,
        double engineBrakeFraction,
        double engineInertia,
        double finalDrive,
        double realVehicleMassKg,
        List<TorquePoint> torqueCurve,
        TractionControlSpec tractionControl,
        double stallRpm,
        StarterSpec starter) {

    /** One point of the full-throttle torque curve, in ascending rpm. */
    public record TorquePoint(double rpm, double nm) {}

    /**
     * 2011 F1 2.4 L V8, limited to 18000 rpm: about 550 kW at the limiter, in a 640 kg car. No
     * onboard starter and no stall speed: it runs whenever the ignition is on.
     */
    public static final EngineSpec F1_V8_2011 = new EngineSpec(
            35.0, 4500.0, 18000.0, 17500.0, 12000.0, 0.95, 0.2, 0.05, 7.6, 640.0,
            List.of(new TorquePoint(4500.0, 150.0), new TorquePoint(8000.0, 225.0),
                    new TorquePoint(11000.0, 275.0), new TorquePoint(13500.0, 305.0),
                    new TorquePoint(15500.0, 315.0), new TorquePoint(17000.0, 305.0),
                    new TorquePoint(18000.0, 290.0)),
            new TractionControlSpec(0.1, 0.02, 14.0, 10.0, 0.25),
            0.0, StarterSpec.DEFAULT);

    /** 2.0 L turbo four: 350 N·m from 1800 to 4500 rpm, about 180 kW, in a 1450 kg car. */
    public static final EngineSpec PASSENGER_I4_TURBO = new EngineSpec(
            68.5, 800.0, 6500.0, 5500.0, 2000.0, 0.92, 0.15, 0.15, 3.65, 1450.0,
            List.of(new TorquePoint(800.0, 180.0), new TorquePoint(1500.0, 300.0),
                    new TorquePoint(1800.0, 350.0), new TorquePoint(4500.0, 350.0),
                    new TorquePoint(6000.0, 290.0), new TorquePoint(6500.0, 250.0)),
            new TractionControlSpec(0.12, 0.05, 8.0, 5.0, 0.3),
            400.0, new StarterSpec(140.0, 800.0));

    /** 13 L six-cylinder truck diesel: 2100 N·m from 1000 to 1400 rpm, in an 18 t truck. */
    public static final EngineSpec TRUCK_DIESEL = new EngineSpec(
            240.0, 600.0, 2100.0, 1900.0, 1100.0, 0.9, 0.25, 3.0, 3.4, 18000.0,
            List.of(new TorquePoint(600.0, 1300.0), new TorquePoint(900.0, 1900.0),
                    new TorquePoint(1000.0, 2100.0), new TorquePoint(1400.0, 2100.0),
                    new TorquePoint(1700.0, 1850.0), new TorquePoint(1900.0, 1650.0),
                    new TorquePoint(2100.0, 1400.0)),
            new TractionControlSpec(0.18, 0.1, 6.0, 4.0, 0.2),
            350.0, new StarterSpec(900.0, 700.0));
}
