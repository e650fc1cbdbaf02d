package com.dorrinex.physics.vehicle;

/** Per-wheel force-application output. */
public record CornerOutput(double springForce, double downforce,
    double forwardImpulse, double sideImpulse) {}
