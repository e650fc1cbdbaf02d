package com.dorrinex.physics.spec;

/**
 * The engine starter motor. {@link #freeRpm} is where its torque hits zero. A
 * {@link #stallTorque} of 0 means no starter.
 */
public record StarterSpec(double stallTorque, double freeRpm) {

    /** No starter motor. */
    public static final StarterSpec DEFAULT = new StarterSpec(0.0, 0.0);
}
