package com.dorrinex.physics.vehicle;

/**
 * Per-wheel telemetry. Fields initialised to NaN read as "not measured".
 */
public final class CornerTelemetry {
    /** Actual contact load Fz. */
    public double load;
    public double vLat;
    public double slipCombined, slipAtPeak, curveForce, latForce;
    public double wheelSpeed;
    public double compression;
    public double brakeTorque;
    public double driveTorque;
    public double lockSlip;
    public double gripMult = 1.0;
    public double tempFactor = 1.0;
    // ---- geometry / control / assist / integration
    public double rigidLength = Double.NaN, effMass = Double.NaN, hardpointVel = Double.NaN,
        springForce = Double.NaN, velWorld = Double.NaN, velBody = Double.NaN, velDiff = Double.NaN,
        velNormal = Double.NaN, castLift = Double.NaN, dampFraction = Double.NaN;
    /** Terrain-assist internals. */
    public double assistLift = Double.NaN, hardpointY = Double.NaN, rigidRaw = Double.NaN;
    /**
     * Unlike the NaN-initialised fields above, these start at 0, so an unmeasured value reads as
     * zero.
     */
    public double assistTarget, assistRise, assistProbeD;
    public int assistWhy;
    public double gripUse;
    public double gripLon, gripLat;
    /** Tire vertical stiffness. */
    public double tireRate;
    // ---- running min/max of hardpoint velocity within one game tick
    private double hpvMin = Double.NaN, hpvMax = Double.NaN;
    /**
     * Long.MIN_VALUE makes the first sample always open a fresh tick window.
     */
    private long hpvStamp = Long.MIN_VALUE;

    /** Records a hardpoint velocity sample; the min/max reset whenever the game tick changes. */
    public void sampleHardpointVel(double v, long gameTime) {
        // The first sample of a new tick sets both bounds, so hpvSpan() is 0 until a second sample
        // arrives. Before any sample it is NaN.
        if (hpvStamp != gameTime) { hpvStamp = gameTime; hpvMin = hpvMax = v; }
        else { hpvMin = Math.min(hpvMin, v); hpvMax = Math.max(hpvMax, v); }
    }

    /** Spread between the largest and smallest hardpoint velocity sampled this tick. */
    public double hpvSpan() { return hpvMax - hpvMin; }
}
