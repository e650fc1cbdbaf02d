/*
 * Declares the tire model contract. Each step, solve receives an immutable Input of contact
 * speeds, loads, drive and brake torques, camber and specs. It also receives the wheel's mutable
 * Contact and returns forward and side forces.
 */
package com.dorrinex.physics;

import com.dorrinex.physics.spec.SurfaceSpec;
import com.dorrinex.physics.spec.TireSpec;

public interface Tire {

    record Input(
            double vLon, double vLat,
            double normalForce, double effectiveMu, double gripForce,
            double radius, double dt,
            boolean powered, double driveTorque, double driveStiffness,
            double driveMin, double driveMax,
            double brakeTorque, double absOmega,
            double wheelInertia, double invSideMass,
            double designLoad, double camberDeg, double camberStiffness,
            double camberFadeSpeed, double sideSign,
            TireSpec spec, SurfaceSpec surface
    ) {
    }

    /**
     * Per-wheel state that persists between solve calls: wheel speed, deflection, previous forces,
     * bristle and relaxation terms. The telem fields hold values from the latest solve for
     * readout.
     */
    final class Contact {
        public double omega;
        public double deflAlpha;
        public double prevLongForce;
        public double curveLongForce;
        public double latBristle;
        public double lonBristle;
        public double latRelax;
        public double telemPeakForce;
        public double telemSlipCombined;
        public double telemSlipAtPeak;
        public double telemCurveForce;
        public double telemSlipRatio;
        public double telemSlipAngleRad;
        public boolean telemModelSlip;
    }

    record Forces(double forward, double side) {
    }

    Forces solve(Input in, Contact state);

    /**
     * Returns NaN unless an implementation overrides it. SteerAssist.lockFraction treats a
     * non-finite peak as no limit and returns full lock.
     */
    default double peakSlipAngle(TireSpec spec, double load, double designLoad,
                                 SurfaceSpec surface, double mu) {
        return Double.NaN;
    }
}
