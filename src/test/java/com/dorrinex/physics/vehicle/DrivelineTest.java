package com.dorrinex.physics.vehicle;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import com.dorrinex.physics.spec.TorqueSplitSpec;
import com.dorrinex.vehicle.DrivelineSynthesizer;

import java.util.List;

import org.junit.jupiter.api.Test;

/** An all-wheel-drive car: the centre split biases, then moves torque to the slower end. */
class DrivelineTest {

    @Test
    void centreSplitBiasesAndTransfersTowardTheSlowerAxle() {
        var spec = new CarSpec(List.of(
                new CarSpec.Axle(1L, false, true, 2, -1.4),
                new CarSpec.Axle(2L, true, true, 2, 1.2)));
        // 40% front, transfer capped at a quarter of the torque, 30 N·m per rad/s of spin difference.
        Driveline line = DrivelineSynthesizer.synthesize(spec, new TorqueSplitSpec(0.4, 0.25, 30.0), TorqueSplitSpec.OPEN);
        assertArrayEquals(new int[] {0, 1}, line.axles());

        // Equal spins: the bias alone, 400 front and 600 rear, per tire.
        assertArrayEquals(new double[] {300.0, 200.0}, line.distribute(1000.0, spec, new double[] {40.0, 40.0}), 1e-9);
        // Front spinning 10 rad/s faster asks for 300 more at the rear, capped at 250.
        assertArrayEquals(new double[] {425.0, 75.0}, line.distribute(1000.0, spec, new double[] {40.0, 50.0}), 1e-9);
        // A small difference moves exactly coupling × difference: 30 × 2 = 60.
        assertArrayEquals(new double[] {330.0, 170.0}, line.distribute(1000.0, spec, new double[] {40.0, 42.0}), 1e-9);
    }
}
