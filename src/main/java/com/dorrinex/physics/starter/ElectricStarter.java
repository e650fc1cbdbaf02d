package com.dorrinex.physics.starter;

import com.dorrinex.physics.Starter;

/**
 * Electric starter motor. Its torque falls linearly from its stall value at omega 0 to zero at
 * the free omega, and it contributes no positive torque at or beyond the free omega.
 */
public final class ElectricStarter implements Starter {

  private final double stallTorque;
  private final double freeOmega;

  public ElectricStarter(double stallTorque, double freeOmega) {
    // Negative stall torque is clamped to zero, while freeOmega is stored as given and checked in
    // torque.
    this.stallTorque = Math.max(0.0, stallTorque);
    this.freeOmega = freeOmega;
  }

  @Override
  public double torque(double omega) {
    if (!(freeOmega > 0.0)) return 0.0; // no positive free speed (or NaN): no starter torque
    // E.g. stall 10, free 100, omega 50 gives 5. A negative omega yields more than the stall
    // torque.
    return stallTorque * Math.max(0.0, 1.0 - omega / freeOmega);
  }
}
