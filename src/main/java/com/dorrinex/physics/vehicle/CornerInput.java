package com.dorrinex.physics.vehicle;

import com.dorrinex.physics.spec.SurfaceSpec;
import com.dorrinex.physics.spec.TireSpec;
import com.dorrinex.physics.terrain.TerrainAssist;

/**
 * Immutable per-wheel input to the force-application phase, captured by the build phase.
 *
 * @param rigidRaw       geometric spring length before suspension lift
 * @param castLift       extra spring length created by lift
 * @param surface        contact patch material
 * @param normalY        world-up component of the contact-surface normal
 * @param invNormalMass  effective inverse mass along the contact normal
 * @param tireSpec       per-axle tire spec
 * @param designLoad     per-corner design load
 * @param tireRate       tire vertical stiffness at the contact patch
 * @param gameTime       server game time
 */
public record CornerInput(
    double radius,
    boolean hit,
    double rigidRaw,
    double castLift,
    TerrainAssist.Probe probe,
    SurfaceSpec surface,
    double surfaceMu,
    double airborneVel,
    double hardpointVel,
    double vLon,
    double vLat,
    double velNormal,
    double airspeed,
    double normalY,
    double invNormalMass,
    double rollResponseMass,
    double invAxleMass,
    TireSpec tireSpec,
    float designLoad,
    double tireRate,
    double tireDampingRatio,
    double wheelMass,
    long gameTime) {
}
