package com.dorrinex.physics.drivetrain;

import com.dorrinex.physics.Starter;
import com.dorrinex.physics.control.IgnitionSwitch;
import com.dorrinex.physics.control.PowerMode;
import com.dorrinex.physics.spec.ClutchSpec;
import com.dorrinex.physics.spec.EngineSpec;
import com.dorrinex.physics.spec.GearboxSpec;
import com.dorrinex.physics.starter.ElectricStarter;

import net.minecraft.util.Mth;

/**
 * One engine, clutch and gearbox. The engine spins on its own inertia under its torque curve,
 * engine braking, idle governor, rev limiter and starter; the clutch couples it to the driven
 * wheels through the engaged gear. Engine side values are real (N·m, rad/s); what reaches the
 * wheels is scaled to the world by the spec's design mass over its real mass.
 *
 * <p>Per game tick the owner hands in the driver's inputs and calls {@link #gameStep} (ignition,
 * power mode, shifting); per drive step it calls {@link #coupling}, which advances the engine.
 */
public final class DrivetrainSim {

    /**
     * The drive for one step, summed over the driven wheels (world units): the torque at their
     * current mean spin, its drop per rad/s the mean spin gains over the step, and the clutch's
     * bound on the result either way.
     */
    public record Coupling(double torque, double stiffness, double limit) {}

    private record Step(double omega, double clutch, double free, double stiffness, double engine) {}

    /** rpm per rad/s. */
    private static final double RPM = 30.0 / Math.PI;

    /** Idle governor throttle per fraction of idle speed lost. */
    private static final double IDLE_GAIN = 4.0;

    private final EngineSpec spec;
    private final GearboxSpec gearbox;
    private final Starter starter;
    private final IgnitionSwitch ignition = new IgnitionSwitch();
    private final PowerMode power = new PowerMode();
    /** World torque per real N·m. */
    private final double scale;
    /** Closed-throttle braking per rad/s. */
    private final double brake;
    /** The throttle that balances engine braking at idle. */
    private final double idleOpen;

    private double throttle;
    private boolean clutchHeld, upHeld, downHeld, overtake, modeUpHeld, modeDownHeld;
    private boolean ignitionHeld, unlocked, engineFloat, engineUp;
    private double meanOmega;
    private int drivenWheels;

    /** Engine speed, rad/s. */
    private double omega;
    /** -1 reverse, 0 neutral, 1.. forward. */
    private int gear = 1;
    private double engagement = 1.0;
    private double shiftTimer;
    private boolean locked, cranking, firing;

    private double lastEngineTorque, lastRatio, lastWheelTorque, starterTorque;

    public DrivetrainSim(EngineSpec spec, GearboxSpec gearbox) {
        this.spec = spec;
        this.gearbox = gearbox;
        this.starter = new ElectricStarter(spec.starter().stallTorque(), spec.starter().freeRpm() / RPM);
        this.scale = spec.designVehicleMassBlocks() / spec.realVehicleMassKg();
        double peak = 0.0;
        for (final EngineSpec.TorquePoint p : spec.torqueCurve()) peak = Math.max(peak, p.nm());
        this.brake = spec.engineBrakeFraction() * peak / (spec.redlineRpm() / RPM);
        final double idleBrake = brake * spec.idleRpm() / RPM;
        this.idleOpen = idleBrake / (curve(spec.idleRpm()) + idleBrake);
    }

    // ---- inputs -------------------------------------------------------------------------------

    /** The driver's pedal, clutch key and shift keys; a shift key shifts once per press. */
    public void setControls(double throttle, boolean clutch, boolean shiftUp, boolean shiftDown) {
        this.throttle = throttle;
        this.clutchHeld = clutch;
        if (shiftUp && !upHeld) shift(gear + 1);
        if (shiftDown && !downHeld) shift(gear - 1);
        upHeld = shiftUp;
        downHeld = shiftDown;
    }

    /** Overtake boost (held) and the power mode keys (once per press). */
    public void setAids(boolean overtake, boolean modeUp, boolean modeDown) {
        this.overtake = overtake;
        if (modeUp && !modeUpHeld) power.up();
        if (modeDown && !modeDownHeld) power.down();
        modeUpHeld = modeUp;
        modeDownHeld = modeDown;
    }

    /** The ignition key and the rest of {@link IgnitionSwitch#step}'s inputs for the next game step. */
    public void setIgnition(boolean held, boolean unlocked, boolean engineFloat, boolean engineUp) {
        this.ignitionHeld = held;
        this.unlocked = unlocked;
        this.engineFloat = engineFloat;
        this.engineUp = engineUp;
    }

    // ---- stepping -----------------------------------------------------------------------------

    /**
     * Once per game tick: ignition and starter, power mode and boost, semi-auto shifts. The box
     * shifts on its own side of the clutch: the driven wheels' spin through the engaged gear.
     */
    public void gameStep(double meanOmega, int drivenWheels) {
        this.meanOmega = meanOmega;
        this.drivenWheels = drivenWheels;
        cranking = ignition.step(ignitionHeld, unlocked, engineFloat, engineUp, firing);
        power.step(overtake);
        if (gearbox.semiAuto() && gear > 0 && shiftTimer <= 0.0) {
            final double geared = ratio() * meanOmega * RPM;
            if (geared > spec.shiftUpRpm() && gear < gearbox.gearCount()) shift(gear + 1);
            else if (geared < spec.shiftDownRpm() && gear > 1) shift(gear - 1);
        }
    }

    /**
     * Advances the engine by {@code dt} against driven wheels at mean spin {@code mean} (in the
     * engine's forward sense), with traction control's drag throttle as the least throttle.
     */
    public Coupling coupling(double mean, double dt, double dragThrottle) {
        final ClutchSpec c = gearbox.clutch();
        shiftTimer = Math.max(0.0, shiftTimer - dt);
        engagement = clutchHeld ? 0.0 : Math.min(1.0, engagement + dt / c.engageTime());
        // The shift interrupt and a line without wheels leave the engine free.
        final double r = shiftTimer > 0.0 || drivenWheels == 0 ? 0.0 : ratio();
        final double in = r * mean;
        if (locked && r != 0.0) omega = Math.max(0.0, in);
        firing = ignition.on() && omega * RPM >= spec.stallRpm();

        final double cap = r == 0.0 ? 0.0 : engagement * (locked ? c.maxTorque() : launchCapacity());
        final double k = cap > 0.0 ? c.lockStiffness() : 0.0;
        final double open = Math.max(throttle, dragThrottle);
        Step s = solve(in, cap, k, open, 1.0, dt);
        final double red = spec.redlineRpm() / RPM;
        if (s.omega() > red) {
            // The limiter cuts fuel just enough to hold redline.
            final Step cut = solve(in, cap, k, open, 0.0, dt);
            s = cut.omega() >= red ? cut
                : solve(in, cap, k, open, (red - cut.omega()) / (s.omega() - cut.omega()), dt);
        }
        omega = s.omega();
        // Locks once it holds without slipping above idle; a semi-auto box opens again below idle.
        locked = cap > 0.0 && Math.abs(s.free()) <= cap
            && (omega * RPM >= spec.idleRpm() || locked && !gearbox.semiAuto());

        final double g = r * spec.drivelineEfficiency() * scale;
        lastRatio = r;
        lastEngineTorque = s.engine();
        lastWheelTorque = g * s.clutch();
        starterTorque = cranking ? starter.torque(omega) : 0.0;
        return new Coupling(g * s.free(), r * r * scale * s.stiffness(), Math.abs(g) * cap);
    }

    /**
     * One implicit step of the engine against the clutch, which holds it to {@code in} through
     * its lock stiffness up to {@code cap}; {@code fuel} is what the limiter leaves of combustion.
     */
    private Step solve(double in, double cap, double k, double open, double fuel, double dt) {
        // Inertia over the step plus the torque's drop per rad/s, taken at full fuel so that a
        // limiter cut scales the step linearly.
        final double a = spec.engineInertia() / dt
            + Math.max(0.0, torque(omega, open, 1.0) - torque(omega + 1.0, open, 1.0));
        final double t0 = torque(omega, open, fuel);
        final double free = k * (a * (omega - in) + t0) / (a + k);
        final double clutch = Mth.clamp(free, -cap, cap);
        return new Step(Math.max(0.0, omega + (t0 - clutch) / a), clutch, free, k * a / (a + k), t0);
    }

    /** Net crank torque at {@code w}: combustion, closed-throttle braking and the starter. */
    private double torque(double w, double open, double fuel) {
        final double gov = Mth.clamp(idleOpen + IDLE_GAIN * (1.0 - w * RPM / spec.idleRpm()), 0.0, 1.0);
        final double o = firing ? Math.max(open * power.factor(), gov) : 0.0;
        return fuel * o * curve(w * RPM) - (1.0 - Math.min(1.0, o)) * brake * w
            + (cranking ? starter.torque(w) : 0.0);
    }

    /**
     * What a slipping clutch holds: a grab on the engine's full torque that rises from idle creep
     * at idle to the launch grab at launch rpm and the hold grab across the flare band; past the
     * dump band it dumps to full capacity.
     */
    private double launchCapacity() {
        final ClutchSpec c = gearbox.clutch();
        final double rpm = rpm();
        if (rpm >= c.launchRpm() + c.dumpBand()) return c.maxTorque();
        final double toLaunch = Mth.clamp((rpm - spec.idleRpm()) / (c.launchRpm() - spec.idleRpm()), 0.0, 1.0);
        final double grab = rpm < c.launchRpm()
            ? Mth.lerp(toLaunch, c.idleCreep(), c.launchGrab())
            : Mth.lerp(Math.min(1.0, (rpm - c.launchRpm()) / c.flareBand()), c.launchGrab(), c.holdGrab());
        return Math.min(c.maxTorque(), grab * curve(rpm) * power.factor());
    }

    /** Full-throttle torque, interpolated over the curve and held flat past its ends. */
    private double curve(double rpm) {
        EngineSpec.TorquePoint prev = spec.torqueCurve().get(0);
        if (rpm <= prev.rpm()) return prev.nm();
        for (final EngineSpec.TorquePoint p : spec.torqueCurve()) {
            if (rpm <= p.rpm()) return Mth.lerp((rpm - prev.rpm()) / (p.rpm() - prev.rpm()), prev.nm(), p.nm());
            prev = p;
        }
        return prev.nm();
    }

    /** Signed overall ratio of the selected gear: negative in reverse, 0 in neutral. */
    private double ratio() {
        final double fd = gearbox.finalDriveOr(spec.finalDrive());
        return gear > 0 ? gearbox.forwardRatio(gear - 1) * fd : gear < 0 ? -gearbox.reverseRatio() * fd : 0.0;
    }

    private void shift(int to) {
        to = Mth.clamp(to, -1, gearbox.gearCount());
        if (to == gear) return;
        gear = to;
        shiftTimer = gearbox.shiftInterruptTime();
        final double r = ratio();
        // Rev match blips or cuts to the new gear's speed; otherwise the clutch slips it there.
        if (gearbox.revMatch() && r != 0.0 && firing && drivenWheels > 0) {
            omega = Mth.clamp(r * meanOmega, spec.idleRpm() / RPM, spec.redlineRpm() / RPM);
        } else {
            locked = false;
        }
    }

    // ---- reads --------------------------------------------------------------------------------

    /** Full-throttle wheel torque (world units, all driven wheels) at this rpm in this gear. */
    public double wheelTorquePerThrottle() {
        return Math.abs(ratio()) * spec.drivelineEfficiency() * scale * curve(rpm()) * power.factor();
    }

    public EngineSpec spec() { return spec; }

    public GearboxSpec gearbox() { return gearbox; }

    public double rpm() { return omega * RPM; }

    public int gearCode() { return gear; }

    public String gearDisplay() { return gear < 0 ? "R" : gear == 0 ? "N" : Integer.toString(gear); }

    public double throttle() { return throttle; }

    public PowerMode powerMode() { return power; }

    public boolean ignitionOn() { return ignition.on(); }

    public boolean firing() { return firing; }

    public double avgWheelOmega() { return meanOmega; }

    public int drivenWheels() { return drivenWheels; }

    public boolean lastClutchLocked() { return locked; }

    /** Net crank torque over the last step, N·m. */
    public double lastEngineTorque() { return lastEngineTorque; }

    /** Overall ratio the last step drove through, 0 when it did not. */
    public double lastRatio() { return lastRatio; }

    /** Wheel torque the clutch passed in the last step, before traction control (world units). */
    public double lastWheelTorque() { return lastWheelTorque; }

    public double starterTorque() { return starterTorque; }
}
