package com.dorrinex.physics.vehicle;

import com.dorrinex.physics.Tire;
import com.dorrinex.physics.control.Abs;
import com.dorrinex.physics.spec.SurfaceSpec;
import com.dorrinex.physics.suspension.UnsprungSolver;
import com.dorrinex.physics.terrain.TerrainAssist;

import net.minecraft.util.Mth;

/** Per-wheel simulation state carried between ticks. */
public class CornerState {
    public double omega;
    public double springLength;
    public boolean grounded;
    public double surfaceMu = 1.0;   // mu multiplier of whatever the wheel is touching

    public double unsprungVel;
    /** Brake-actuation state. */
    public final Abs.State abs = new Abs.State();
    public double brakePressure;
    public double tireDeflection;
    public double contactLoad;

    /** Rigid suspension length from the previous substep; NaN until one has been recorded. */
    public double prevRigidLength = Double.NaN;
    /** Lateral share of grip usage, read by {@link #remainingTraction()}. */
    public double latUse;
    /** The {@link SurfaceSpec} the wheel is currently rolling on. */
    public SurfaceSpec surface = SurfaceSpec.DRY_DEFAULT;
    /** Tire contact state. */
    public final Tire.Contact contact = new Tire.Contact();
    /** Per-wheel unsprung-mass state (see {@link UnsprungSolver.State}). */
    public final UnsprungSolver.State unsprung = new UnsprungSolver.State();
    /** Terrain-assist memory for this corner. */
    public final TerrainAssist.State assist = new TerrainAssist.State();
    public double prevLongForce;
    public double deflAlpha;
    public double latBristle;
    public double lonBristle;
    /** Lateral relaxation state. */
    public double latRelax;
    public double tireTemp = 20.0;
    public boolean thermalStarted;
    /** Longitudinal force applied at this corner this tick. */
    public double longForce;
    /** Wheel-frame ground velocity at the contact: vLon along the wheel heading, vLat along the wheel axis. */
    public double vLon, vLat;
    /** This corner's peak grip coefficient and peak force. */
    public double peakMu = 1.0, peakForce;

    public double slipRatio;
    public double slipAngleRad;
    public double peakSlipAngleRad = Double.NaN;
    public double spinFrom;
    public double spinCoupling = Double.NaN;
    /** This wheel's telemetry; see {@link CornerTelemetry}. */
    public final CornerTelemetry telem = new CornerTelemetry();

    /**
     * Starts the spring at its rest length. Every other numeric field starts at zero unless it has
     * an initializer above.
     */
    public CornerState(double restLength) {
        this.springLength = restLength;
    }

    /** Traction force left after the lateral share of the friction circle is used; 0 when airborne. */
    public double remainingTraction() {
        // An airborne wheel reports no traction even while contactLoad still holds its last
        // grounded value.
        if (!grounded) return 0.0;
        // latUse is treated as the lateral fraction of the friction circle.
        double used = Mth.clamp(latUse, 0.0, 1.0);
        // Friction circle: with contactLoad 4000, peakMu 1.0 and latUse 0.6, the budget left is
        // 4000 × sqrt(1 − 0.36) = 3200. latUse is clamped to 0..1 first, so the root never sees a
        // negative.
        return this.contactLoad * this.peakMu * Math.sqrt(Math.max(0.0, 1.0 - used * used));
    }
}
