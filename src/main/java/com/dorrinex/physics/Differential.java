/*
 * Defines a per-step differential solver that reads and updates an Axle holder of left and right
 * wheel speeds, inertias and torques.
 */
package com.dorrinex.physics;

import com.dorrinex.physics.spec.DifferentialSpec;

public interface Differential {

    void solve(Axle axle, DifferentialSpec spec, double splitTorque, boolean grounded, double dt);

    final class Axle {
        public double omegaLeft;
        public double omegaRight;
        public double inertiaLeft;
        public double inertiaRight;
        public double diffTorque;
        public double inputTorque;
    }
}
