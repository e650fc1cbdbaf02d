package com.dorrinex.physics.vehicle;

import com.dorrinex.Config;
import com.dorrinex.physics.MassScale;
import com.dorrinex.physics.Tire;
import com.dorrinex.physics.control.Abs;
import com.dorrinex.physics.spec.BrakeSpec;
import com.dorrinex.physics.spec.SurfaceSpec;
import com.dorrinex.physics.spec.SuspensionSpec;
import com.dorrinex.physics.spec.TireSpec;
import com.dorrinex.physics.suspension.SpringDamper;
import com.dorrinex.physics.suspension.UnsprungSolver;
import com.dorrinex.physics.terrain.TerrainAssist;
import com.dorrinex.physics.tire.TireModel;
import com.dorrinex.physics.tire.TireModels;
import com.dorrinex.physics.tire.TireThermal;

import net.minecraft.util.Mth;

/**
 * One corner's single-wheel physics step: terrain assist, suspension,
 * brakes, wheel spin, tire forces and tire temperature.
 *
 * <p>With {@code tire_compliance} on, the suspension runs the two-mass
 * unsprung solver ({@link #stepUnsprung}) and the tire load is its contact
 * load. With it off, a single spring-damper acts on the measured length and
 * the tire load is the spring force.
 */
public final class Corner {

    /** Cap on the body-mode angle advance per step, handed to the unsprung solver. */
    public static final double MAX_BODY_MODE_OMEGA_DT = 1.8;
    /** Largest sub-step the unsprung solver may take. */
    private static final double UNSPRUNG_MAX_STEP = 0.004;
    /** Speed scale handed to the tire model for fading camber thrust. */
    private static final double CAMBER_FADE_SPEED = 2.0;
    /** Distance used when the cast hits no ground. */
    private static final double NO_GROUND_DISTANCE = 5.0;

    private Corner() {}

    /** Description of the axle this corner belongs to: suspension geometry
     *  plus the shared drive and braking commands. */
    public record Axle(SuspensionSpec setup, double restLength, double maxTravel, double maxDroop,
                       double groundMargin, double brake01, double driveTorque, double driveStiffness,
                       double driveMin, double driveMax, double carMass, int wheelCount,
                       double sprungMassPerWheel, double gravity, TerrainAssist.Level terrainAssist,
                       double carSpeed) {
        /** Copy with the drive command replaced. */
        public Axle withDrive(double torque, double stiffness, double min, double max)
        {
            return new Axle(setup, restLength, maxTravel, maxDroop, groundMargin, brake01,
                    torque, stiffness, min, max, carMass, wheelCount,
                    sprungMassPerWheel, gravity, terrainAssist, carSpeed);
        }
    }

    /** Body and roll mode rates reported by the unsprung solver. */
    public static final class Modes {
        public double bodyOmegaDt;
        public double rollOmegaDt;
    }

    /** Default wheel mass from the config, scaled by the car's measured mass. */
    public static double wheelMass(double carMass)
    {
        // Floored at 0.1 so a small config value or mass scale can't yield a zero or negative
        // mass.
        return Math.max(0.1, Config.WHEEL_MASS.getAsDouble() * MassScale.measured(carMass));
    }

    /** The stated mass when positive, otherwise the default. */
    public static double wheelMass(double statedMassKg, double carMass)
    {
        // A zero or negative stated mass falls back to the config default.
        return statedMassKg > 0.0 ? statedMassKg : wheelMass(carMass);
    }

    public static double wheelInertia(double wheelRadius, double wheelMass)
    {
        // Floored at 0.5. A 10 kg wheel of radius 0.2 gives 0.4 and is raised to 0.5.
        return Math.max(0.5, wheelMass * wheelRadius * wheelRadius);
    }

    /** Body-local inverse roll mass, reduced to the same per-wheel response
     *  units used by the axle/body impulse couplings. */
    public static double rollResponseMass(double invCornerMass, double invCoreMass, int wheelCount)
    {
        // invCorner 0.002 and invCore 0.001 on 4 wheels give invRoll 0.002 and 1/(4 × 0.002) =
        // 125. No extra corner mobility yields infinity.
        double invRollMass = 2.0 * (invCornerMass - invCoreMass);
        return invRollMass > 1e-9 ? 1.0 / (Math.max(1, wheelCount) * invRollMass)
                : Double.POSITIVE_INFINITY;
    }

    /**
     * Whole-wheel dynamics for a single tick. Returns null when airborne or
     * when the normal mass is negligible. Mutates {@code w} in place.
     *
     * @param camberSign ±1 camber sign handed to the tire model
     */
    public static CornerOutput step(Axle axle, double camberSign, CornerInput in, CornerState w, Modes modes, double dt)
    {
        double radius = in.radius();
        // spinFrom holds the spin before this step. spinCoupling stays NaN unless a later branch
        // sets it.
        w.spinFrom = w.omega;
        w.spinCoupling = Double.NaN;

        // Distance to ground, lowered by the terrain assist lift when the cast hit.
        double assistLift = 0.0;
        // With no hit the wheel counts as grounded only if rest length, radius and margin add up
        // to at least this distance.
        double distance = NO_GROUND_DISTANCE;
        if (in.hit()) {
            var level = axle.terrainAssist();
            assistLift = TerrainAssist.lift(axle.setup().terrainAssist(),
                    level.enabled(), level == TerrainAssist.Level.EXTRA
                            && axle.setup().terrainAssist().extraEnabled(),
                    radius, in.rigidRaw(),
                    axle.restLength() + axle.groundMargin(), axle.carSpeed(), dt, in.probe(),
                    w.assist);
            w.telem.assistTarget = w.assist.target;
            w.telem.assistRise = w.assist.rise;
            w.telem.assistProbeD = w.assist.probeDistance;
            w.telem.assistWhy = w.assist.why;
            // The lift shortens the distance, and through it the rigid length taken below.
            distance = in.rigidRaw() - assistLift + radius;
        }
        w.telem.castLift = in.castLift();
        w.telem.assistLift = assistLift;

        boolean grounded = distance <= axle.restLength() + radius + axle.groundMargin();
        w.grounded = grounded;
        w.surface = in.surface();
        w.surfaceMu = in.surfaceMu();

        double wheelInertia = wheelInertia(radius, in.wheelMass());
        // Brake pressure builds toward the pedal over applyTime and releases at once;
        // the torque scales with the car's measured mass and the wheel radius.
        var brakes = axle.setup().brakes();
        double pressureTarget = axle.brake01();
        // With applyTime 0.2 and dt 0.05 pressure rises 0.25 per step, reaching full pedal in 4
        // steps; a lower pedal or applyTime ≤ 0 is taken at once.
        w.brakePressure = pressureTarget <= w.brakePressure || brakes.applyTime() <= 0.0 ? pressureTarget
                : Math.min(pressureTarget, w.brakePressure + dt / brakes.applyTime());
        double wheelBrake = w.brakePressure * brakes.strength() * MassScale.measured(axle.carMass())
                * radius;
        if (!grounded) {
            // In the air the unsprung velocity blends 40% toward the airborne velocity and the
            // spring extends toward full droop.
            w.unsprungVel = Mth.lerp(0.4, w.unsprungVel, in.airborneVel());
            w.springLength = Mth.clamp(Mth.lerp(0.4, w.springLength, axle.restLength() + axle.maxDroop()),
                    axle.restLength() - axle.maxTravel(), axle.restLength() + axle.maxDroop());
            double driveMin = axle.driveMin();
            double driveMax = axle.driveMax();
            double driveStiffness = axle.driveStiffness();
            // The wheel keeps spinning in the air under drive and brake torque.
            double nextOmega = TireModel.integrateSpin(w.omega, radius, wheelInertia,
                    axle.driveTorque(), driveStiffness, driveMin, driveMax,
                    wheelBrake, 0.0, w.omega * radius, dt);
            w.telem.driveTorque = TireModel.drive(axle.driveTorque(), driveStiffness,
                    driveMin, driveMax, w.omega, nextOmega);
            // NaN when the brake holds the wheel stopped in the air, otherwise 0.
            w.spinCoupling = wheelBrake > 0 && nextOmega == 0 ? Double.NaN : 0.0;
            // The spin decays by 0.5% per airborne step.
            w.omega = nextOmega * 0.995;
            // No contact, no load and no tire forces while airborne.
            w.telem.load = 0;
            w.longForce = 0;
            w.telem.latForce = 0;
            w.slipRatio = 0;
            w.slipAngleRad = 0;
            w.peakSlipAngleRad = Double.NaN;
            w.peakForce = 0;
            w.telem.slipCombined = 0;
            w.telem.slipAtPeak = 0;
            w.telem.curveForce = 0;
            w.telem.gripUse = 0;
            w.latUse = 0;
            w.telem.gripLon = 0;
            w.telem.gripLat = 0;
            w.vLon = 0;
            w.vLat = 0;
            w.telem.vLat = 0;
            w.telem.compression = 0;
            w.telem.brakeTorque = wheelBrake;
            w.telem.wheelSpeed = w.omega * radius;
            // NaN so the first grounded step after landing reports no length-difference velocity.
            w.prevRigidLength = Double.NaN;
            return null;
        }
        double rigidLength = distance - radius;
        w.telem.rigidLength = rigidLength;

        // Per-wheel response mass from the inverse normal mass.
        double invNormalMass = in.invNormalMass();
        // With 4 wheels and invNormalMass 0.001 this gives 1/(4 × 0.001) = 250 per wheel.
        double solvedEffMass = 1.0 / (Math.max(1, axle.wheelCount()) * invNormalMass);
        w.telem.effMass = invNormalMass > 0 ? 1.0 / invNormalMass : Double.POSITIVE_INFINITY;
        // The effMass telemetry written above stays; no forces or suspension state change on this
        // return.
        if (invNormalMass <= 1e-9) return null;

        double rateMass = axle.sprungMassPerWheel();

        // Length-difference velocity is kept for telemetry only; a jump larger
        // than maxTravel is not treated as motion.
        double hardpointVel = in.hardpointVel();
        w.telem.sampleHardpointVel(hardpointVel, in.gameTime());
        double diffVel = 0;
        if (Double.isFinite(w.prevRigidLength) && dt > 0) {
            double diff = rigidLength - w.prevRigidLength;
            // Rigid length going 0.30 to 0.28 over dt 0.05 gives diffVel −0.4, if 0.02 is within
            // maxTravel.
            if (Math.abs(diff) <= axle.maxTravel()) diffVel = diff / dt;
        }
        w.prevRigidLength = rigidLength;
        w.telem.velWorld = hardpointVel;
        w.telem.velBody = hardpointVel;
        w.telem.velDiff = diffVel;

        double springForce;
        double compression;
        if (Config.TIRE_COMPLIANCE.get()) {
            // Only this branch updates modes; in single-mass mode they keep their previous values.
            springForce = stepUnsprung(axle, modes, w, rateMass, rigidLength, hardpointVel,
                    solvedEffMass, in.rollResponseMass(), in.tireRate(), in.tireDampingRatio(),
                    in.wheelMass(), dt);
            // Both branches report zero compression while the spring is extended past rest.
            compression = Math.max(0, axle.restLength() - w.springLength);
        } else {
            // Single-mass: the spring length follows the measured length within travel limits.
            w.springLength = Mth.clamp(rigidLength, axle.restLength() - axle.maxTravel(),
                    axle.restLength() + axle.maxDroop());
            w.tireDeflection = 0;
            w.unsprungVel = 0;
            w.telem.tireRate = 0;
            compression = Math.max(0, axle.restLength() - w.springLength);
            springForce = SpringDamper.suspensionForce(rateMass, axle.setup().naturalFreqHz(),
                    axle.setup().dampingRatio(), compression, hardpointVel, axle.setup().damper(),
                    solvedEffMass, dt);
            double nominalDamp = SpringDamper.springDamping(rateMass, axle.setup().naturalFreqHz(),
                    axle.setup().dampingRatio(), hardpointVel > 0);
            // A ratio of effective to nominal damping; 1 when nominal damping is zero to avoid
            // dividing by it.
            w.telem.dampFraction = nominalDamp > 0
                    ? SpringDamper.effectiveDamping(nominalDamp, hardpointVel, axle.setup().damper(),
                    dt, solvedEffMass) / nominalDamp : 1.0;
        }
        w.telem.hardpointVel = hardpointVel;
        w.telem.springForce = springForce;
        w.telem.velNormal = in.velNormal();

        // A pushing spring force is raised on sloped ground, by up to 2x.
        if (springForce > 0) {
            // normalY 0.8 gives ×1.25; 0.5 or less saturates at ×2. A pulling force is never
            // scaled.
            springForce *= Mth.clamp(1.0 / Math.max(0.5, in.normalY()), 1.0, 2.0);
        }

        // Cap the force at the configured cornering-g limit for this corner's sprung mass.
        double forceCap = Config.MAX_CORNERING_G.getAsDouble() * rateMass * axle.gravity();
        springForce = Mth.clamp(springForce, -forceCap, forceCap);

        // Aerodynamic downforce, quadratic with airspeed.
        double airspeed = in.airspeed();
        // Coefficient 0.5 at 20 m/s gives 200. It is returned separately and is not added to the
        // tire load.
        double downforce = Config.AERO_DOWNFORCE.getAsDouble() * airspeed * airspeed;

        // Tire load: the spring force, or the two-mass contact load under the same cap.
        double normalForce = springForce;
        if (Config.TIRE_COMPLIANCE.get()) {
            // The tire load here ignores the slope factor and is capped only from above; the
            // capped spring force is still what gets returned.
            normalForce = Math.min(w.contactLoad, forceCap);
        }
        double vLon = in.vLon();
        double vLat = in.vLat();
        w.telem.lockSlip = Abs.lockSlip(w.omega, radius, vLon);
        double brakeRotRate = 0;
        // ABS runs only while braking with ABS on above its minimum speed. Otherwise its state
        // resets, so each activation starts fresh.
        if (wheelBrake > 0 && brakes.abs() && Math.abs(vLon) > brakes.absMinSpeed()) {
            wheelBrake *= Abs.step(w.abs, w.omega, radius, vLon, brakes.absSlipThreshold(),
                    brakes.absDumpRate(), brakes.absBuildRate(), brakes.absFloor(), dt);
            // Wheel speed the ABS holds at its slip threshold.
            brakeRotRate = Abs.holdOmega(radius, vLon, brakes.absSlipThreshold());
        } else {
            w.abs.reset();
        }
        TireSpec tire = in.tireSpec();
        float designLoad = in.designLoad();
        double loadMult = TireModel.loadSensitivity(normalForce, designLoad, tire);
        // Thermal grip factor, 1 when the thermal model is off.
        double gripThermal = Config.TIRE_THERMAL_MODEL.get()
                ? TireThermal.gripFactor(w.tireTemp, tire.thermal().optimalTempC(),
                Config.TIRE_AMBIENT_TEMP.getAsDouble(), tire.thermal().coldGripFactor())
                : 1.0;
        w.telem.tempFactor = gripThermal;
        SurfaceSpec wheelSurface = w.surface.scaledBy(tire.surfaces().of(w.surface.category()));
        // The default dry surface uses the measured mu; other surfaces their scaled peak.
        double contactMu = w.surface == SurfaceSpec.DRY_DEFAULT
                ? w.surfaceMu : wheelSurface.peakMu();
        double tireMu = contactMu * loadMult * gripThermal;
        w.telem.gripMult = loadMult;
        w.peakMu = tireMu * tire.grip();
        // Drive bounds above 0.001 in either direction, or a brake above 0.001, count as driven.
        // Otherwise drive telemetry is 0 and spin coupling is skipped.
        boolean driven = Math.max(-axle.driveMin(), axle.driveMax()) > 0.001
                || wheelBrake > 0.001;
        double tireForce = normalForce * tireMu * tire.grip();
        Tire model = TireModels.of(tire.model());
        w.peakSlipAngleRad = model.peakSlipAngle(tire, normalForce, designLoad,
                wheelSurface, tireMu);
        // Load the wheel's carcass state into the contact for the solve.
        Tire.Contact contact = w.contact;
        // The contact object is reused across wheels' solves, so every carcass field is copied in
        // before and back out after.
        contact.omega = w.omega;
        contact.deflAlpha = w.deflAlpha;
        contact.prevLongForce = w.prevLongForce;
        contact.latBristle = w.latBristle;
        contact.lonBristle = w.lonBristle;
        contact.latRelax = w.latRelax;
        Tire.Forces tf = model.solve(new Tire.Input(vLon, vLat, normalForce, tireMu, tireForce,
                radius, dt,
                driven, axle.driveTorque(), axle.driveStiffness(), axle.driveMin(),
                axle.driveMax(), wheelBrake, brakeRotRate, wheelInertia,
                in.invAxleMass(),
                designLoad,
                axle.setup().camberDeg(), axle.setup().camberStiffness(), CAMBER_FADE_SPEED, camberSign,
                tire, wheelSurface), contact);
        // Drive torque actually delivered across the solve.
        w.telem.driveTorque = driven ? TireModel.drive(axle.driveTorque(), axle.driveStiffness(),
                axle.driveMin(), axle.driveMax(),
                w.omega, contact.omega) : 0;
        // No spin coupling for a wheel the brake holds at standstill.
        if (driven && !(wheelBrake > 0 && contact.omega == 0)) {
            w.spinCoupling = TireModel.spinCoupling(contact.curveLongForce, radius, contact.omega,
                    vLon);
        }
        // Write the solved carcass state back to the wheel.
        w.omega = contact.omega;
        w.deflAlpha = contact.deflAlpha;
        w.prevLongForce = contact.prevLongForce;
        w.latBristle = contact.latBristle;
        w.lonBristle = contact.lonBristle;
        w.latRelax = contact.latRelax;
        boolean modelSlip = contact.telemModelSlip;
        if (modelSlip) {
            w.peakForce = contact.telemPeakForce;
            w.telem.slipCombined = contact.telemSlipCombined;
            w.telem.slipAtPeak = contact.telemSlipAtPeak;
            w.telem.curveForce = contact.telemCurveForce;
            w.slipRatio = contact.telemSlipRatio;
            w.slipAngleRad = contact.telemSlipAngleRad;
        } else {
            w.peakForce = 0;
            w.telem.slipCombined = 0;
            w.telem.slipAtPeak = 0;
            w.telem.curveForce = 0;
        }
        // Cleared so that a later solve that doesn't set it falls back to the computed slip
        // readouts.
        contact.telemModelSlip = false;
        double impLong = tf.forward();
        double impLat = tf.side();
        // Grip usage relative to the friction circle for this step.
        double circle = tireForce * dt;
        double gripMag = Math.hypot(impLong, impLat);
        w.telem.gripUse = circle > 1e-9 ? gripMag / circle : 0;
        w.telem.gripLon = circle > 1e-9 ? impLong / circle : 0;
        w.telem.gripLat = circle > 1e-9 ? impLat / circle : 0;
        w.latUse = circle > 1e-9 ? Math.abs(impLat) / circle : 0;
        w.telem.load = normalForce;
        w.vLon = vLon;
        w.vLat = vLat;
        w.telem.vLat = vLat;
        // Fallback slip readouts when the model didn't report its own.
        if (!modelSlip) {
            // Floors of 2.0 and 0.05 keep near-standstill readings bounded. Wheel speed 11 at vLon
            // 10 gives 0.1; 1.5 at vLon 0.5 gives 1/2 = 0.5.
            w.slipRatio = (w.omega * radius - vLon) / Math.max(Math.abs(vLon), 2.0);
            w.slipAngleRad = Math.atan2(vLat, Math.max(Math.abs(vLon), 0.05));
        }
        // Impulses become forces by dividing by dt, which must be positive.
        w.longForce = impLong / dt;
        w.telem.latForce = impLat / dt;
        w.telem.wheelSpeed = w.omega * radius;
        w.telem.compression = compression;
        w.telem.brakeTorque = wheelBrake;

        // Heat and cool the tire from the friction work of this step.
        if (Config.TIRE_THERMAL_MODEL.get()) {
            double ambient = Config.TIRE_AMBIENT_TEMP.getAsDouble();
            // First grounded thermal step: start from the ambient-derived temperature.
            if (!w.thermalStarted) {
                // The wheel is seeded only once; thermalStarted is never cleared here.
                w.tireTemp = TireThermal.startTemp(ambient);
                w.thermalStarted = true;
            }
            // The slip velocities are wheel surface speed minus ground speed and the lateral
            // speed.
            double work = TireThermal.frictionWork(impLong / dt, impLat / dt,
                    w.omega * radius - vLon, vLat, dt);
            w.tireTemp = TireThermal.step(w.tireTemp, work, vLon,
                    ambient, tire.thermal().heatingRate(), tire.thermal().coolingRate(), dt);
        }

        return new CornerOutput(springForce, downforce, impLong, impLat);
    }

    /** Two-mass step for one wheel: runs the unsprung solver, copies its state
     *  back to the wheel and returns the suspension force. */
    private static double stepUnsprung(Axle axle, Modes modes, CornerState w, double rateMass,
                                       double rigidLength, double hardpointVel, double effMass,
                                       double rollMass, double tireRate,
                                       double tireDampingRatio, double wheelMass, double dt)
    {
        var in = new UnsprungSolver.Input(rateMass, rigidLength, hardpointVel, effMass,
                rollMass, dt, axle.restLength(), axle.maxTravel(),
                axle.maxDroop(), wheelMass, axle.gravity(),
                axle.setup().naturalFreqHz(), axle.setup().dampingRatio(),
                axle.setup().damper(), tireRate, tireDampingRatio,
                MAX_BODY_MODE_OMEGA_DT, UNSPRUNG_MAX_STEP);
        var s = w.unsprung;
        // The solver state is seeded from the wheel and written back, so the wheel fields stay
        // authoritative between steps.
        s.springLength = w.springLength;
        s.unsprungVel = w.unsprungVel;
        double f = UnsprungSolver.solve(in, s);
        w.springLength = s.springLength;
        w.unsprungVel = s.unsprungVel;
        w.tireDeflection = s.tireDeflection;
        // This overwrites the rigid length recorded earlier with the solver's ground length.
        w.telem.rigidLength = s.groundLength;
        w.contactLoad = s.contactLoad;
        w.telem.dampFraction = s.dampFraction;
        modes.bodyOmegaDt = s.bodyModeOmegaDt;
        modes.rollOmegaDt = s.rollModeOmegaDt;
        w.telem.tireRate = in.tireRate();
        return f;
    }

}
