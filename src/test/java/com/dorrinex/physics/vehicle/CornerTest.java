package com.dorrinex.physics.vehicle;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorrinex.physics.spec.ModelParams;
import com.dorrinex.physics.spec.SurfaceResponse;
import com.dorrinex.physics.spec.SurfaceSpec;
import com.dorrinex.physics.spec.SuspensionSpec;
import com.dorrinex.physics.spec.ThermalSpec;
import com.dorrinex.physics.spec.TireSpec;
import com.dorrinex.physics.terrain.TerrainAssist;

import java.util.List;

import org.junit.jupiter.api.Test;

/** One loaded corner rolling at speed with a slip angle, under drive, through each tire model. */
class CornerTest {

    private static final double REST = 0.5;
    private static final double RADIUS = 0.33;
    private static final double DT = 0.05;
    private static final float DESIGN_LOAD = 1500F;

    private static TireSpec tire(ModelParams params) {
        return new TireSpec(1.0, 1.15, 0.8, -0.6, params, SurfaceResponse.ByCategory.NEUTRAL, ThermalSpec.DEFAULT, 0.015);
    }

    @Test
    void everyModelGripsUnderDriveAndSlip() {
        // 640 kg car, 150 kg sprung per corner, 300 N·m drive per wheel, 20 m/s with 1 m/s sideways.
        var axle = new Corner.Axle(SuspensionSpec.RACE_REAR, REST, 0.15, 0.1, 0.1, 0.0,
                300.0, 0.0, -300.0, 300.0, 640.0, 4, 150.0, 9.81, TerrainAssist.Level.OFF, 20.0);
        var specs = List.of(tire(new ModelParams.Arcade()), tire(TireSpec.PACEJKA_DEFAULTS),
                tire(TireSpec.FIALA_DEFAULTS), TireSpec.F1_SLICK_REAR);
        for (TireSpec spec : specs) {
            var in = new CornerInput(RADIUS, true, REST - 0.02, 0.0, d -> Double.NaN,
                    SurfaceSpec.DRY_DEFAULT, 1.0, 0.0, 0.0, 20.0, 1.0, 0.0, 20.0, 1.0,
                    1.0 / 600.0, 150.0, 1.0 / 320.0, spec, DESIGN_LOAD,
                    DESIGN_LOAD / (0.035 * RADIUS), 0.06, 25.0, 0L);
            var w = new CornerState(REST);
            w.omega = 20.0 / RADIUS;
            CornerOutput out = null;
            // A second of ticks lets the suspension and the carcass settle.
            for (int i = 0; i < 20; i++) out = Corner.step(axle, 1.0, in, w, new Corner.Modes(), DT);
            assertNotNull(out, spec.model().id());
            double load = w.telem.load;
            assertTrue(load > 500 && load < 5000, spec.model() + " load " + load);
            double forward = out.forwardImpulse() / DT;
            double side = out.sideImpulse() / DT;
            // The drive pushes the car forward, by no more than the drive torque over the radius
            // once the spin settles, and the slip angle pulls the tire against the slide, within
            // its peak force.
            assertTrue(forward > 0.05 * load && forward <= 1.01 * 300.0 / RADIUS, spec.model() + " forward " + forward);
            assertTrue(side < -0.05 * load && -side <= 1.01 * load * w.peakMu, spec.model() + " side " + side);
            // The driven wheel outruns the ground and the drive is delivered.
            assertTrue(w.omega * RADIUS > 20.0, spec.model() + " spin " + w.omega);
            assertEquals(300.0, w.telem.driveTorque, 1e-9, spec.model().id());
        }
    }
}
