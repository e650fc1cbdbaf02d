/*
 * Runs the drivetrain simulation tick by tick with no vehicle around it. Each test holds the wheel
 * spin at chosen values and checks one of ignition, starting, clutch lock-up, torque
 * multiplication by gear, automatic shifting, the rev limiter or stalling. Every tick calls
 * setControls, then gameStep with the mean wheel spin and the driven wheel count, then coupling
 * with the 0.05 s step, the order the tick helper fixes. spinFor inverts the gearing so a test can
 * hold the engine at a chosen rpm in the current gear. The clutch test closes the loop itself by
 * integrating the coupling torque into a single wheel inertia.
 */
package com.dorrinex.physics.drivetrain;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorrinex.physics.spec.EngineSpec;
import com.dorrinex.physics.spec.GearboxSpec;

import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Test;

class DrivetrainSimTest {

    private static final double DT = 0.05;
    /**
     * Converts rad/s to rpm as 60 over 2π; 100 rad/s gives about 954.9 rpm.
     */
    private static final double RPM = 30.0 / Math.PI;

    /** One game tick with the wheels held at {@code mean}. */
    private static void tick(DrivetrainSim sim, double mean, int wheels, double throttle) {
        sim.setControls(throttle, false, false, false);
        sim.gameStep(mean, wheels);
        sim.coupling(mean, DT, 0.0);
    }

    private static void run(DrivetrainSim sim, double mean, int wheels, double throttle, double seconds) {
        // The tick count is seconds over DT, rounded, so 2.0 s is 40 ticks and 1.0 s is 20.
        for (int i = 0; i < Math.round(seconds / DT); i++) tick(sim, mean, wheels, throttle);
    }

    /** Mean wheel spin that turns the engine at {@code rpm} in the current forward gear. */
    private static double spinFor(DrivetrainSim sim, double rpm) {
        final GearboxSpec box = sim.gearbox();
        // Engine rpm over RPM gives engine rad/s, and dividing that by gear ratio times final
        // drive gives wheel rad/s. Gear code 1 reads forward ratio index 0, and the result holds
        // only for the gear current at the time of the call.
        return rpm / RPM / (box.forwardRatio(sim.gearCode() - 1) * box.finalDriveOr(sim.spec().finalDrive()));
    }

    @Nested
    class Ignition {

        @Test
        void crankingStartsAStoppedEngine() {
            final DrivetrainSim sim =
                new DrivetrainSim(EngineSpec.PASSENGER_I4_TURBO, GearboxSpec.PASSENGER_DCT_6);
            // A driver holds the ignition key.
            sim.setIgnition(true, true, false, false);
            // One tick is enough for the starter to push torque while the engine has not yet
            // caught.
            tick(sim, 0.0, 0, 0.0);
            final double cranked = sim.starterTorque();
            assertFalse(sim.firing());
            assertTrue(cranked > 0.0, "the starter turns the engine");
            run(sim, 0.0, 0, 0.0, 2.0);
            System.out.printf("crank: starter %.1f N·m, then firing=%b at %.0f rpm%n",
                cranked, sim.firing(), sim.rpm());
            assertTrue(sim.firing());
            // After 2 s the engine must settle within 50 rpm of its idle speed.
            assertEquals(sim.spec().idleRpm(), sim.rpm(), 50.0);
        }

        @Test
        void anEngineWhoseIgnitionIsOffDoesNotFire() {
            // The F1 engine has no stall speed: with the ignition on it fires at once. Here the
            // switch is off (not keyed, engineFloat without engineUp).
            final DrivetrainSim sim = new DrivetrainSim(EngineSpec.F1_V8_2011, GearboxSpec.F1_SEAMLESS_7);
            sim.setIgnition(false, false, true, false);
            run(sim, 0.0, 0, 1.0, 1.0);
            System.out.printf("ignition off: on=%b firing=%b %.0f rpm%n", sim.ignitionOn(), sim.firing(), sim.rpm());
            assertFalse(sim.ignitionOn());
            assertFalse(sim.firing());
            assertEquals(0.0, sim.rpm(), 1e-9);
            // Changing only the last flag is enough for the engine to fire within a second with no
            // throttle.
            sim.setIgnition(false, false, true, true);
            run(sim, 0.0, 0, 0.0, 1.0);
            assertTrue(sim.firing());
        }
    }

    @Nested
    class Torque {

        @Test
        void firstGearDeliversMoreWheelTorqueThanTopGear() {
            final DrivetrainSim first = new DrivetrainSim(EngineSpec.TRUCK_DIESEL, GearboxSpec.TRUCK_MANUAL_10);
            final DrivetrainSim top = new DrivetrainSim(EngineSpec.TRUCK_DIESEL, GearboxSpec.TRUCK_MANUAL_10);
            // Each press and release of the third control steps up one gear, so gearCount minus
            // one pairs take first gear to the top.
            for (int i = 1; i < top.gearbox().gearCount(); i++) {
                top.setControls(0.0, false, true, false);
                top.setControls(0.0, false, false, false);
            }
            run(first, spinFor(first, 1200.0), 4, 1.0, 2.0);
            run(top, spinFor(top, 1200.0), 4, 1.0, 2.0);
            System.out.printf("1200 rpm full throttle: gear %s %.1f, gear %s %.1f at the wheels%n",
                first.gearDisplay(), first.lastWheelTorque(), top.gearDisplay(), top.lastWheelTorque());
            assertTrue(first.firing() && first.lastClutchLocked() && top.firing() && top.lastClutchLocked());
            assertEquals("10", top.gearDisplay());
            // Both engines turn at 1200 rpm with the clutch locked, so they make the same engine
            // torque and wheel torque scales with the overall ratio. For example, 12:1 against 1:1
            // gearing should give a torque ratio within 0.05 of 12.
            assertEquals(first.lastRatio() / top.lastRatio(), first.lastWheelTorque() / top.lastWheelTorque(), 0.05);
            assertTrue(first.lastWheelTorque() > top.lastWheelTorque());
        }
    }

    @Nested
    class Clutch {

        @Test
        void slipsAtLaunchAndLocksOnceSpeedsMatch() {
            final DrivetrainSim sim = new DrivetrainSim(EngineSpec.F1_V8_2011, GearboxSpec.F1_SEAMLESS_7);
            // A car of the design mass on 0.33 block wheels, as one inertia on the driven wheels.
            final double inertia = sim.spec().designVehicleMassBlocks() * 0.33 * 0.33;
            double mean = 0.0;
            double inRpm = 0.0;
            double slipRpm = 0.0;
            int ticks = 0;
            // ticks is incremented in the condition, so inside the body it counts from 1, and the
            // loop stops after 100 ticks if the clutch never locks.
            while (!sim.lastClutchLocked() && ticks++ < 100) {
                sim.setControls(1.0, false, false, false);
                sim.gameStep(mean, 4);
                final DrivetrainSim.Coupling c = sim.coupling(mean, DT, 0.0);
                inRpm = sim.lastRatio() * mean * RPM;
                // At tick 6, 0.3 s in, the gap between engine rpm and clutch input rpm is recorded
                // as the launch slip.
                if (ticks == 6) slipRpm = sim.rpm() - inRpm;
                // Treats the coupling's stiffness implicitly: this is the spin change for the tick
                // with the stiffness already resisting it, so a stiff coupling does not overshoot.
                final double step = c.torque() * DT / (inertia + c.stiffness() * DT);
                final double drive = Math.max(-c.limit(), Math.min(c.limit(),
                    c.torque() - c.stiffness() * step));
                mean += drive * DT / inertia;
            }
            System.out.printf("launch: %.0f rpm slip at 0.3 s, locked after %.2f s at %.0f rpm (input %.0f rpm)%n",
                slipRpm, ticks * DT, sim.rpm(), inRpm);
            assertTrue(slipRpm > 3000.0, "the clutch slips while the car is slow");
            assertTrue(sim.lastClutchLocked());
            // Once the clutch locks, engine rpm must match the clutch input within 1%.
            assertEquals(inRpm, sim.rpm(), 0.01 * inRpm);
        }
    }

    @Nested
    class Gearbox {

        @Test
        void semiAutoShiftsUpAboveShiftUpAndDownBelowShiftDown() {
            final DrivetrainSim sim = new DrivetrainSim(EngineSpec.F1_V8_2011, GearboxSpec.F1_SEAMLESS_7);
            // The clutch held at rest: the free engine revs past shift-up, the box stays in first.
            for (int i = 0; i < 40; i++) {
                sim.setControls(1.0, true, false, false);
                sim.gameStep(0.0, 4);
                sim.coupling(0.0, DT, 0.0);
            }
            assertEquals(1, sim.gearCode());
            assertTrue(sim.rpm() > sim.spec().shiftUpRpm(), "revs " + sim.rpm());
            // The box stays in first through 2 s at 17000 rpm and shifts at 17800 rpm, so the test
            // expects this spec's shift-up point to lie between the two.
            run(sim, spinFor(sim, 17000.0), 4, 0.0, 2.0);
            assertEquals(1, sim.gearCode());
            run(sim, spinFor(sim, 17800.0), 4, 0.0, 1.0);
            final int up = sim.gearCode();
            // spinFor now uses second gear; once the box drops to first, the same wheel spin turns
            // the engine faster, as the printed rpm shows.
            run(sim, spinFor(sim, 11000.0), 4, 0.0, 1.0);
            System.out.printf("shifts: up to %d at 17800 rpm, down to %d at 11000 rpm (now %.0f rpm)%n",
                up, sim.gearCode(), sim.rpm());
            assertEquals(2, up);
            assertEquals(1, sim.gearCode());
        }

        @Test
        void limiterCapsRpmAtRedline() {
            final DrivetrainSim sim = new DrivetrainSim(EngineSpec.F1_V8_2011, GearboxSpec.F1_SEAMLESS_7);
            double max = 0.0;
            for (int i = 0; i < 60; i++) {
                // With no driven wheels the engine is unloaded, and 60 ticks (3 s) at full
                // throttle take it to the limiter.
                tick(sim, 0.0, 0, 1.0);
                max = Math.max(max, sim.rpm());
            }
            System.out.printf("limiter: max %.1f rpm, final %.1f rpm%n", max, sim.rpm());
            // The peak may pass redline by 1 rpm at most, and the final rpm must stay within 100
            // rpm below it.
            assertTrue(max <= sim.spec().redlineRpm() + 1.0);
            assertTrue(sim.rpm() > sim.spec().redlineRpm() - 100.0);
        }

        @Test
        void stallsBelowStallRpmWithTheClutchLocked() {
            final DrivetrainSim sim = new DrivetrainSim(EngineSpec.TRUCK_DIESEL, GearboxSpec.TRUCK_MANUAL_10);
            final double cruise = spinFor(sim, 1200.0);
            run(sim, cruise, 4, 0.0, 2.0);
            assertTrue(sim.firing() && sim.lastClutchLocked());
            // The truck slows to a stop in first gear without the clutch.
            for (int i = 40; i >= 0; i--) tick(sim, cruise * i / 40.0, 4, 0.0);
            System.out.printf("stop in gear: firing=%b locked=%b at %.0f rpm%n",
                sim.firing(), sim.lastClutchLocked(), sim.rpm());
            assertTrue(sim.lastClutchLocked());
            assertTrue(sim.rpm() < sim.spec().stallRpm());
            assertFalse(sim.firing());
        }
    }
}
