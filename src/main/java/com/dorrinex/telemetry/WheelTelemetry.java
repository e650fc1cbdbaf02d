package com.dorrinex.telemetry;

import com.dorrinex.physics.vehicle.CornerState;

/**
 * One corner's telemetry.
 *
 * @param grounded False while the wheel hangs in the air.
 * @param loadN Normal load (N).
 * @param slipRatio Longitudinal slip ratio.
 * @param slipAngleDeg Slip angle, in degrees.
 * @param vLonMs Longitudinal contact-patch velocity (m/s).
 * @param vLatMs Lateral contact-patch velocity (m/s).
 * @param longForceN Longitudinal force (N).
 * @param latForceN Lateral force (N).
 * @param omega Wheel spin speed (rad/s).
 * @param wheelSpeedMs Wheel rim speed (m/s).
 * @param springLenM Spring length (m).
 * @param compressionM Spring compression (m).
 * @param effMu Effective contact friction — surface μ × grip multiplier
 *              × temperature factor.
 * @param peakMu Peak-μ coefficient.
 * @param brakeTorqueNm Brake torque this tick (N·m).
 * @param gripMult Grip multiplier.
 * @param driveTorqueNm Drive torque this tick (N·m).
 * @param tireTempC Tire temperature (°C).
 * @param rigidLenM Rigid length (m).
 * @param tireDeflM Tire contact patch deflection — squash amount (m).
 * @param unsprungVMs Unsprung mass velocity along tire axis (m/s).
 * @param effMassKg Effective mass at the contact face (kg).
 * @param hardpointVMs Base hardpoint velocity along tire axis (m/s).
 * @param hpvSpanMs Full-path velocity along tire axis (m/s).
 * @param springForceN Spring force this tick (N).
 * @param tireRateN Tire-surface contact rate — N per unit of deflection (the tire spring).
 * @param velWorld World hpv component along the tire axis (m/s).
 * @param velBody Body hpv component along the tire axis (m/s).
 * @param velDiff World minus body component (m/s).
 * @param velNormal World vel along the tire-surface normal (m/s).
 * @param castLift Steered caster-upright lift, tire-axis metres.
 * @param dampFraction Damper demand factor this tick.
 * @param assistLift Applied assist lift this tick (m).
 * @param gripUse |(Fx,Fy)| ÷ the grip circle budget (dimensionless).
 * @param gripLon Longitudinal share of the grip circle.
 * @param gripLat Lateral share of the grip circle.
 * @param peakForceN Peak force (N).
 * @param slipCombined Combined slip feeding the tire curve.
 * @param slipAtPeak That curve's peak slip.
 * @param curveForceN Tire curve force (N).
 * @param surfaceMu Surface friction coefficient.
 * @param hardpointY Hardpoint height.
 * @param rigidRawM Raw rigid length (m).
 * @param assistTargetM Assist lift target (m).
 * @param assistRiseM Raw assist rise (m).
 * @param assistProbeM Assist probe distance (m).
 * @param assistWhy Reason code for the assist this tick.
 * @param absFactor ABS brake factor applied this tick.
 * @param lockSlip Lock-up slip magnitude.
 **/
public record WheelTelemetry(
    boolean grounded, double loadN, double slipRatio, double slipAngleDeg,
    double vLonMs, double vLatMs, double longForceN, double latForceN,
    double omega, double wheelSpeedMs, double springLenM, double compressionM,
    double effMu, double peakMu, double brakeTorqueNm, double gripMult,
    double driveTorqueNm, double tireTempC, double rigidLenM, double tireDeflM,
    double unsprungVMs, double effMassKg, double hardpointVMs, double hpvSpanMs,
    double springForceN, double tireRateN, double velWorld, double velBody,
    double velDiff, double velNormal, double castLift, double dampFraction,
    double assistLift, double gripUse, double gripLon, double gripLat,
    double peakForceN, double slipCombined, double slipAtPeak, double curveForceN, double surfaceMu, double hardpointY, double rigidRawM,
    double assistTargetM, double assistRiseM, double assistProbeM, int assistWhy,
    double absFactor, double lockSlip
) {
    /** Snapshot one corner's live pipeline state into a telemetry value. */
    public static WheelTelemetry of(CornerState corner) {
        // Arguments are positional and must follow the record's component order exactly;
        // neighbouring doubles can be swapped without any compile error. effMu is surfaceMu ×
        // gripMult × tempFactor, for example 1.0 × 0.9 × 0.95 = 0.855, while surfaceMu is also
        // stored on its own. The slip angle is converted from radians to degrees here.
        return new WheelTelemetry(corner.grounded, corner.telem.load, corner.slipRatio,
            Math.toDegrees(corner.slipAngleRad), corner.vLon, corner.telem.vLat,
            corner.longForce, corner.telem.latForce, corner.omega,
            corner.telem.wheelSpeed,
            corner.springLength, corner.telem.compression,
            corner.surfaceMu * corner.telem.gripMult * corner.telem.tempFactor, corner.peakMu,
            corner.telem.brakeTorque, corner.telem.gripMult, corner.telem.driveTorque,
            corner.tireTemp, corner.telem.rigidLength, corner.tireDeflection, corner.unsprungVel,
            corner.telem.effMass, corner.telem.hardpointVel, corner.telem.hpvSpan(),
            corner.telem.springForce, corner.telem.tireRate,
            corner.telem.velWorld, corner.telem.velBody, corner.telem.velDiff,
            corner.telem.velNormal, corner.telem.castLift, corner.telem.dampFraction,
            corner.telem.assistLift, corner.telem.gripUse,
            corner.telem.gripLon, corner.telem.gripLat,
            corner.peakForce,
            corner.telem.slipCombined, corner.telem.slipAtPeak, corner.telem.curveForce, corner.surfaceMu,
            corner.telem.hardpointY, corner.telem.rigidRaw,
            corner.telem.assistTarget, corner.telem.assistRise, corner.telem.assistProbeD,
            corner.telem.assistWhy, corner.abs.factor, corner.telem.lockSlip);
    }
}
