/*
 * Maps engine speed in radians per second to starter torque.
 */
package com.dorrinex.physics;

public interface Starter {

    double torque(double engineRadPerSec);
}
