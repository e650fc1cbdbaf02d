package com.dorrinex.vehicle;

import com.dorrinex.block.entity.EngineBlockEntity;
import com.dorrinex.block.entity.SteeringWheelBlockEntity;
import com.dorrinex.block.entity.SuspensionBlockEntity;
import com.dorrinex.physics.control.DragControl;
import com.dorrinex.physics.control.TractionControl;
import com.dorrinex.physics.differential.DriveSplit;
import com.dorrinex.physics.drivetrain.DrivetrainSim;
import com.dorrinex.physics.spec.DriveInputSpec;
import com.dorrinex.physics.spec.TractionControlSpec;
import com.dorrinex.physics.vehicle.AxleDrive;
import com.dorrinex.physics.vehicle.CarGeometry;
import com.dorrinex.physics.vehicle.CarSpec;
import com.dorrinex.physics.vehicle.CarState;
import com.dorrinex.physics.vehicle.CornerState;
import com.dorrinex.physics.vehicle.Driveline;
import com.dorrinex.physics.world.BodyDrag;

import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.api.block.BlockEntitySubLevelActor;
import dev.ryanhcode.sable.api.physics.force.ForceTotal;
import dev.ryanhcode.sable.api.physics.handle.RigidBodyHandle;
import dev.ryanhcode.sable.api.physics.mass.MassData;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3d;

/**
 * One assembled car: a snapshot of the connected sub-levels and the member block entities on
 * them, plus the car-level drive, force and control state shared by those members.
 */
public final class AssembledCar {
    private record Drive(EngineBlockEntity engine, Driveline line, int[] sign) {}

    /** Length of one game tick, in seconds. */
    private static final double TICK_SECONDS = 0.05;

    // -- assembly state, rebuilt into fresh collections by rebuild() --
    private List<SubLevel> bodies = List.of();

    private List<EngineBlockEntity> engines = List.of();
    private List<SuspensionBlockEntity> suspensions = List.of();
    private List<SteeringWheelBlockEntity> steeringWheels = List.of();
    private Map<SuspensionBlockEntity, SubLevel> bodyOf = Map.of();
    /**
     * Long.MIN_VALUE until the first rebuild records its generation.
     */
    long builtGeneration = Long.MIN_VALUE;

    /** Car-level control, body and traction state. */
    private final CarState state = new CarState();
    /** Game time of the last {@link #gameTick}, so the car steps once per game tick however
     *  many members call it. */
    private long steppedGameTime = Long.MIN_VALUE;

    // -- per-tick dynamics state --
    /** The fitted axles, spec and drive topology from the last game-tick step, reused by the
     *  drive integration in {@link #stepDrive}. */
    private List<SuspensionBlockEntity> driveAxles = List.of();

    /**
     * Null until the first driveStep; stepDrive does nothing while it is null.
     */
    @Nullable
    private CarSpec driveSpec;
    private List<Drive> drives = List.of();
    /** Set by {@link #refresh} once it has run the drive integration, so the next game-tick
     *  step skips its own fixed-rate run. */
    private boolean substepped;
    /**
     * Written by each stepDrive and read by traction and throttle authority.
     */
    private List<SuspensionBlockEntity> drivenAxles = List.of();
    private double stepDemand;
    private final List<SuspensionBlockEntity> splitAxles = new ArrayList<>();
    private final List<DriveSplit.Wheel> splitWheels = new ArrayList<>();
    /** Mean wheel change over the last solved split, handed to the driven axles with their
     *  drive split. */
    private double splitMean;

    // -- per-tick force state --
    /** The axles that queued forces this physics tick, in order: each one's force total is
     *  written to the body it sits on. */
    private final Set<SuspensionBlockEntity> queuedForces = new LinkedHashSet<>();

    /** The body drag total, reused so a car doesn't allocate one per body on tick. */
    private final ForceTotal dragForces = new ForceTotal();

    AssembledCar() {}

    /** Snapshots {@code root}'s connected component with a breadth-first walk over bridged
     *  sub-levels, then replaces the member lists. */
    void rebuild(Level level, SubLevel root, long generation) {
        List<SubLevel> foundBodies = new ArrayList<>();
        List<EngineBlockEntity> foundEngines = new ArrayList<>();
        List<SuspensionBlockEntity> foundSuspensions = new ArrayList<>();
        List<SteeringWheelBlockEntity> foundWheels = new ArrayList<>();
        // Identity maps key members by reference rather than by equals.
        Map<SuspensionBlockEntity, SubLevel> foundBodyOf = new IdentityHashMap<>();
        Set<SubLevel> seen = Collections.newSetFromMap(new IdentityHashMap<>());
        Deque<SubLevel> queue = new ArrayDeque<>();
        queue.add(root);
        // The root is marked before the walk, so a bridge back to it never re-queues it.
        seen.add(root);
        SubLevelContainer container = SubLevelContainer.getContainer(level);

        while (!queue.isEmpty()) {
            SubLevel body = queue.poll();
            foundBodies.add(body);
            for (BlockEntitySubLevelActor actor : body.getPlot().getBlockEntityActors()) {
                if (actor instanceof EngineBlockEntity e) {
                    foundEngines.add(e);
                } else if (actor instanceof SuspensionBlockEntity s && !s.isRemoved()) {
                    foundSuspensions.add(s);
                    foundBodyOf.put(s, body);
                } else if (actor instanceof SteeringWheelBlockEntity w && !w.isRemoved()) {
                    foundWheels.add(w);
                }
                // Bridged sub-levels join this car's component.
                if (actor instanceof SubLevelBridge bridge && container != null) {
                    for (UUID id : bridge.bridgedSubLevels()) {
                        SubLevel other = container.getSubLevel(id);
                        // seen.add is false for a body already queued, so bridge cycles and
                        // back-bridges end the walk and each body is visited once.
                        if (other != null && !other.isRemoved() && seen.add(other)) queue.add(other);
                    }
                }
            }
        }
        // Bodies keep the breadth-first order, root first, which root() depends on.
        bodies = List.copyOf(foundBodies);
        engines = List.copyOf(foundEngines);
        suspensions = List.copyOf(foundSuspensions);
        steeringWheels = List.copyOf(foundWheels);
        bodyOf = foundBodyOf;
        builtGeneration = generation;
        // Drop per-axle state for axles no longer on the car.
        Set<Long> axleKeys = new HashSet<>();
        // Per-axle state is keyed by packed block position, matching CarSpec.Axle keys.
        for (SuspensionBlockEntity s : foundSuspensions) axleKeys.add(s.getBlockPos().asLong());
        state.retainAxles(axleKeys);
    }

    /** Whether the given block entity is a member of this car. */
    public boolean steps(EngineBlockEntity engine) {
        return engines.contains(engine);
    }

    public boolean steps(SuspensionBlockEntity suspension) {
        return suspensions.contains(suspension);
    }

    public boolean steps(SteeringWheelBlockEntity wheel) {
        return steeringWheels.contains(wheel);
    }

    /** True once no member is still alive. */
    boolean isAbandoned() {
        // A car with no members at all counts as abandoned.
        for (EngineBlockEntity e : engines) if (!e.isRemoved()) return false;
        for (SuspensionBlockEntity s : suspensions) if (!s.isRemoved()) return false;
        for (SteeringWheelBlockEntity w : steeringWheels) if (!w.isRemoved()) return false;
        return true;
    }

    /** Whether any suspension member has been removed since the last rebuild. */
    boolean hasRemovedMember() {
        // Only suspensions are checked; removed engines or steering wheels don't count.
        for (SuspensionBlockEntity s : suspensions) if (s.isRemoved()) return true;
        return false;
    }

    // ---- dynamics ------------------------------------------------------------------------

    /**
     * The per-game-tick car work: stepping the steering wheels, snapshotting the driver inputs
     * once, distributing them to the engines and axles, stepping the axles and then the drive.
     * Runs at most once per game time, so repeat calls from other members do nothing.
     */
    public void gameTick(Level level) {
        long now = level.getGameTime();
        // steppedGameTime starts at Long.MIN_VALUE, so the first call always steps.
        if (now == steppedGameTime) return;
        steppedGameTime = now;

        // The steering wheels' aids go to the car, then the driver's inputs are read once.
        CarState.Aids aids = CarState.Aids.NONE;
        for (SteeringWheelBlockEntity wheel : steeringWheels) {
            if (!wheel.isRemoved()) {
                wheel.driverStep();
                // When several steering wheels are live, the last one's aids win. With none live,
                // the aids stay NONE.
                aids = wheel.aids();
            }
        }
        state.setAids(aids);
        // A null result hands no controls to engines or axles this tick, but the steps below still
        // run.
        CarState.Controls controls = state.freshControls(now);
        // Engines on a car with a steering wheel are keyed.
        if (!steeringWheels.isEmpty()) for (EngineBlockEntity e : engines) if (!e.isRemoved()) e.markKeyed();
        if (controls != null) {
            for (EngineBlockEntity e : engines) {
                if (!e.isRemoved()) {
                    e.setDriverControls(controls.throttle01(), controls.clutch(),
                        controls.shiftUp(), controls.shiftDown());
                    e.setDriverAids(controls.overtake(), controls.modeUp(), controls.modeDown());
                    e.setDriverIgnition(controls.ignition());
                }
            }
            // Brakes to every axle; steered rear axles turn opposite to the fronts.
            for (SuspensionBlockEntity s : suspensions) {
                if (!s.isRemoved()) {
                    // Unsteered axles get zero steer but still get the brake.
                    double steer = !s.isSteered() ? 0.0
                        : s.isFrontAxle() ? controls.steer() : -controls.steer();
                    s.setDriverSteering(steer, controls.brake());
                }
            }
        }
        // Axles step before driveStep, so the drive reads their spins after this tick's axle step.
        for (SuspensionBlockEntity s : suspensions) if (!s.isRemoved()) s.gameStep();
        driveStep(now);
    }

    /** One game tick of the drive: builds the spec and drive topology that {@link #stepDrive}
     *  integrates, and steps each engine on its drive's mean wheel spin. */
    private void driveStep(long now) {
        // Axle index i means the same axle everywhere: position i in this fitted list, in the spec
        // and in each drive's sign array. stepDrive relies on this through driveAxles, so the spec
        // must be built in this list's order.
        List<SuspensionBlockEntity> fitted = fittedAxles();
        CarGeometry.Axis axis = axis(fitted);
        List<CarSpec.Axle> specAxles = new ArrayList<>();
        for (SuspensionBlockEntity s : fitted) {
            // NaN marks an axle position with no axis to measure along.
            double along = axis == null ? Double.NaN
                : axis.along(s.getBlockPos().getX() + 0.5, s.getBlockPos().getZ() + 0.5);
            specAxles.add(new CarSpec.Axle(s.getBlockPos().asLong(), s.isFrontAxle(),
                s.isDriven(), tires(s), along));
        }
        CarSpec spec = new CarSpec(List.copyOf(specAxles));

        // Each engine gets its own driveline over the shared spec, with per-axle drive signs.
        for (EngineBlockEntity engine : engines) if (!engine.isRemoved()) engine.beginStep();
        List<Drive> next = new ArrayList<>();
        for (EngineBlockEntity engine : engines) {
            if (engine.isRemoved()) continue;
            Driveline line = DrivelineSynthesizer.synthesize(spec, engine.centerDiff(), engine.interAxleDiff());
            int[] sign = new int[spec.size()];
            // Only axles on this engine's line get a sign. All other entries stay 0, which zeroes
            // their torque in stepDrive.
            for (int i : line.axles()) sign[i] = engine.driveSign(fitted.get(i).getFacing());
            Drive drive = new Drive(engine, line, sign);
            // The omega array here is scratch space; only the mean is used.
            engine.gameStep(meanOmega(drive, fitted, spec, new double[spec.size()]),
                drivenWheels(line, spec));
            next.add(drive);
        }
        // These three are replaced together, so the indices stepDrive reads from driveSpec and
        // drives always match driveAxles.
        this.driveAxles = List.copyOf(fitted);
        this.driveSpec = spec;
        this.drives = List.copyOf(next);
        // Integrate at the game tick rate only when no refresh pass ran the integration.
        if (!substepped) stepDrive(TICK_SECONDS);
        substepped = false;
    }

    /** One step of the drive integration: sums every drive's coupling torque, stiffness and
     *  limit per axle, records the excess demand, hands each driven axle its drive and then its
     *  share of the drive split. */
    private void stepDrive(double dt) {
        CarSpec spec = driveSpec;
        if (spec == null) return;
        int n = spec.size();
        double[] torque = new double[n];
        double[] stiffness = new double[n];
        double[] limit = new double[n];
        boolean[] driven = new boolean[n];
        // With all spins at zero, distributing a unit torque gives each axle's static share.
        // Scaling stiffness and limit by that share splits them across axles instead of giving
        // every axle the full value.
        double[] still = new double[n];

        for (Drive drive : drives) {
            if (drive.engine().isRemoved()) continue;
            double[] omega = new double[n];
            double mean = meanOmega(drive, driveAxles, spec, omega);
            // The coupling is taken before the no-tire check, so an engine whose line carries no
            // tires is still coupled, at a mean spin of 0.
            DrivetrainSim.Coupling coupling = drive.engine().coupling(mean, dt, state.dragThrottle());
            if (drivenWheels(drive.line(), spec) == 0) continue;
            double[] perWheel = drive.line().distribute(coupling.torque(), spec, omega);
            double[] share = drive.line().distribute(1.0, spec, still);
            for (int i : drive.line().axles()) {
                // The sign flips engine torque into each axle's own frame. Stiffness and limit are
                // summed unsigned.
                torque[i] += perWheel[i] * drive.sign()[i];
                stiffness[i] += share[i] * coupling.stiffness();
                limit[i] += share[i] * coupling.limit();
                driven[i] = true;
            }
        }

        stepDemand = demand(torque, limit, driven);

        List<SuspensionBlockEntity> drivenList = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            SuspensionBlockEntity s = driveAxles.get(i);
            if (!driven[i] || s.isRemoved()) continue;
            drivenList.add(s);
            AxleDrive ramp = state.axleDrive(spec.axle(i).key());
            // The ramp sees the torque the axle last ran with, before setDrive replaces it.
            ramp.took(s.getDriveTorquePerWheel());
            DriveInputSpec input = s.getDifferential().input();
            s.setDrive(torque[i], stiffness[i], ramp.min(input, limit[i], dt), ramp.max(input, limit[i], dt));
        }
        this.drivenAxles = List.copyOf(drivenList);
        // Every fitted wheel on a driven axle gets an equal share of the split.
        int wheels = 0;
        for (SuspensionBlockEntity s : drivenList) wheels += s.fittedCorners().size();
        for (SuspensionBlockEntity s : drivenList) {
            // Every wheel gets an equal share. Two driven axles with two fitted corners each give
            // 4 wheels, and each axle is handed 0.25. splitMean comes from the last finishSplit,
            // not from this step.
            s.setDriveSplit(wheels == 0 ? 0.0 : 1.0 / wheels, splitMean);
        }
    }

    /** The coupling limit summed over driven tires, or zero if any driven axle's torque is
     *  within its limit. */
    private double demand(double[] torque, double[] limit, boolean[] driven) {
        double demand = 0.0;
        for (int i = 0; i < torque.length; i++) {
            SuspensionBlockEntity s = driveAxles.get(i);
            if (!driven[i] || s.isRemoved()) continue;
            // One driven axle at or under its limit makes the whole demand zero, so demand is only
            // nonzero when every driven axle is saturated. For example, two 2-tire axles each with
            // torque 300 and limit 200 give 200*2 + 200*2 = 800.
            if (Math.abs(torque[i]) <= Math.abs(limit[i])) return 0.0;
            demand += Math.abs(limit[i]) * tires(s);
        }
        return demand;
    }

    /** Queue an axle's solved drive terms so its equation takes part in the global solve. */
    public void queueSplit(SuspensionBlockEntity axle, List<DriveSplit.Wheel> wheels) {
        splitAxles.add(axle);
        splitWheels.addAll(wheels);
    }

    /** Solve the queued split, hand the result to the axles and clear the queue. */
    void finishSplit(double dt) {
        // With nothing queued, splitMean keeps its previous value.
        if (splitAxles.isEmpty()) return;
        DriveSplit.solve(splitWheels, dt);
        // The axles finish only after the joint solve has written every queued wheel.
        for (SuspensionBlockEntity axle : splitAxles) axle.finishDrive(dt);
        double mean = 0.0;
        // Dividing inside the loop means an empty wheel list leaves the mean at zero rather than
        // dividing by zero.
        for (DriveSplit.Wheel wheel : splitWheels) mean += wheel.change / splitWheels.size();
        splitMean = mean;
        splitAxles.clear();
        splitWheels.clear();
    }

    /** Tire-weighted mean signed spin of a drive's axles. The per-axle spins are stashed in
     *  {@code omega} indexed by axle. */
    private static double meanOmega(Drive drive, List<SuspensionBlockEntity> axles,
                                    CarSpec spec, double[] omega) {
        double sum = 0.0;
        int wheels = 0;
        for (int i : drive.line().axles()) {
            SuspensionBlockEntity s = axles.get(i);
            // A removed axle counts as zero spin, but its tires still weigh in the mean.
            omega[i] = s.isRemoved() ? 0.0 : meanSpin(s.fittedCorners()) * drive.sign()[i];
            int t = spec.axle(i).tires();
            sum += omega[i] * t;
            wheels += t;
        }
        // For example, a 2-tire axle spinning 10 and a 1-tire axle spinning 4 give (20 + 4) / 3 =
        // 8. A line with no tires gives 0.
        return wheels == 0 ? 0.0 : sum / wheels;
    }

    private static double meanSpin(List<CornerState> corners) {
        double sum = 0.0;
        for (CornerState cn : corners) sum += cn.omega;
        return corners.isEmpty() ? 0.0 : sum / corners.size();
    }

    private static int drivenWheels(Driveline line, CarSpec spec) {
        int wheels = 0;
        for (int i : line.axles()) wheels += spec.axle(i).tires();
        return wheels;
    }

    // ---- member reads ---------------------------------------------------------------------

    private List<SuspensionBlockEntity> fittedAxles() {
        List<SuspensionBlockEntity> fitted = new ArrayList<>();
        // Only live axles carrying at least one tire take part in the spec and geometry.
        for (SuspensionBlockEntity s : suspensions) if (!s.isRemoved() && s.hasAnyTire()) fitted.add(s);
        return fitted;
    }

    @Nullable
    private static CarGeometry.Axis axis(List<SuspensionBlockEntity> axles) {
        CarGeometry.Builder geometry = new CarGeometry.Builder();
        for (SuspensionBlockEntity s : axles) {
            geometry.add(s.getBlockPos().getX() + 0.5, s.getBlockPos().getZ() + 0.5, s.isFrontAxle());
        }
        return geometry.build();
    }

    private static int tires(SuspensionBlockEntity s) {
        return (s.hasTire(SuspensionBlockEntity.WheelSide.LEFT) ? 1 : 0)
            + (s.hasTire(SuspensionBlockEntity.WheelSide.RIGHT) ? 1 : 0);
    }

    /** One physics pass, run once per {@code serial}: records each body's mass and horizontal
     *  speed, updates the wheelbase, then steps the drive integration and traction control on
     *  the pass's {@code dt}. */
    void refresh(long serial, double dt) {
        // Any repeat call with the same serial does nothing.
        if (!state.beginRefresh(serial)) return;
        for (SubLevel body : bodies) {
            if (!(body instanceof ServerSubLevel server)) continue;
            MassData massData = server.getMassTracker();
            if (massData.isInvalid()) continue;
            RigidBodyHandle handle = RigidBodyHandle.of(server);
            Vector3d v = handle != null
                ? handle.getLinearVelocity(new Vector3d())
                : new Vector3d(server.latestLinearVelocity);
            double vx = v.x, vz = v.z;
            // Only horizontal speed is kept: vx 3 and vz 4 give 5. Vertical velocity is ignored.
            state.putBody(body.getUniqueId(), new CarState.Body(massData.getMass(), Math.sqrt(vx * vx + vz * vz), wheelsOn(body)));
        }
        refreshSteerGeometry();
        // The integration runs here, so the game-tick step must not run it again.
        substepped = true;
        stepDrive(dt);
        // Traction runs after the drive, so it reads this pass's driven axles and demand.
        stepTraction(dt);
        recapTraction();
    }

    /** Tires on the axles mounted on the given body. */
    private int wheelsOn(SubLevel body) {
        int count = 0;
        for (SuspensionBlockEntity s : suspensions) {
            if (!s.isRemoved() && bodyOf.get(s) == body) count += tires(s);
        }
        return count;
    }

    /** Updates the car's wheelbase from the fitted axles, if they give an axis. */
    private void refreshSteerGeometry() {
        CarGeometry.Axis axis = axis(fittedAxles());
        if (axis == null) return;
        state.setWheelbase(axis.wheelbase());
    }

    /** Queues an axle whose force total is applied in the next {@link #flushForces}. */
    public void queueForces(SuspensionBlockEntity axle) {
        queuedForces.add(axle);
    }

    /** Applies this tick's queued axle forces to the bodies they sit on, then the body's own
     *  aerodynamic drag once per unique sub-level (not per force axle, so a multi-axle body adds
     *  drag once). */
    void flushForces(ServerLevel level, double dt) {
        Set<ServerSubLevel> dragged = Collections.newSetFromMap(new IdentityHashMap<>());
        for (SuspensionBlockEntity axle : queuedForces) {
            // A removed axle's queued total is dropped when the queue is cleared.
            if (axle.isRemoved()) continue;
            SubLevel b = Sable.HELPER.getContaining(axle);
            if (b instanceof ServerSubLevel s) {
                RigidBodyHandle handle = RigidBodyHandle.of(s);
                if (handle != null) {
                    // The body's drag is added into the first live axle's force total on that
                    // body, so it is applied once per body together with that total.
                    if (dragged.add(s)) BodyDrag.apply(level, s, axle.forceTotal(), dt);
                    handle.applyForcesAndReset(axle.forceTotal());
                }
            }
        }
        queuedForces.clear();
        // Aero drag otherwise only lands on wheel-carrying bodies, leaving tire-less sections unaffected.
        for (SubLevel body : bodies) {
            // This second pass only reaches bodies in this level that no axle dragged above, so
            // sections without tires still get drag.
            if (!(body instanceof ServerSubLevel s) || s.getLevel() != level || s.isRemoved() || !dragged.add(s)) continue;
            RigidBodyHandle h = RigidBodyHandle.of(s);
            // The shared total is reset by each apply, so the next body starts from zero.
            if (h != null) { BodyDrag.apply(level, s, dragForces, dt); h.applyForcesAndReset(dragForces); }
        }
    }

    /**
     * The car-level stability aids: drag control and traction control, both enabled by the
     * traction control aid and tuned by the representative engine's spec. Slip is measured over
     * the driven corners only.
     */
    private void stepTraction(double dt) {
        EngineBlockEntity rep = engine();
        TractionControlSpec spec = (rep == null || rep.isRemoved()) ? null : rep.tractionControlSpec();
        double throttle = throttle();
        if (spec != null && state.aids().tractionControl()) {
            // Drag control steps whenever the aid is on, also off throttle.
            stepDragControl(spec, dt);
            // At throttle 0.1 or below, traction control reports off, but drag control above has
            // already stepped.
            if (throttle <= 0.1) { state.setTraction(TractionControl.Result.off(spec.targetSlip())); return; }

            double peakOmega = 0, peakLatUse = 0, tractionForce = 0, repRadius = 0, demand = 0;
            double lon = 0, lat = 0; int grounded = 0;
            for (SuspensionBlockEntity s : drivenAxles) {
                if (s.isRemoved()) continue;
                // The first live driven axle's tire radius stands for the whole car.
                if (repRadius <= 0) repRadius = s.getTireRadius();
                for (CornerState cn : s.fittedCorners()) {
                    peakOmega = Math.max(peakOmega, Math.abs(cn.omega));
                    peakLatUse = Math.max(peakLatUse, cn.latUse);
                    tractionForce += cn.remainingTraction();
                    if (cn.grounded) { lon += Math.abs(cn.vLon); lat += Math.abs(cn.vLat); grounded++; }
                }
                demand += Math.abs(s.getDriveTorquePerWheel()) * tires(s);
            }
            if (repRadius <= 0) { state.setTraction(TractionControl.Result.off(spec.targetSlip())); return; }
            CarState.Body chassis = state.body(root().getUniqueId());
            // With no grounded driven corner, the root body's recorded speed is used, or 0 if none
            // is recorded.
            double groundSpeed = grounded > 0 ? lon / grounded : chassis == null ? 0 : chassis.speed();
            double sideSlip = grounded > 0 ? lat / grounded : 0;

            state.setTraction(TractionControl.step(state.traction().factor(), state.traction().slipRatio(),
                peakOmega * repRadius, groundSpeed, sideSlip, peakLatUse, spec.targetSlip(),
                spec.cutRate(), spec.buildRate(), spec.minThrottle(),
                tractionForce, repRadius, demand, dt));
        } else {
            // Drag throttle is zeroed whenever traction control is off or no spec is available.
            state.setTraction(TractionControl.Result.off(spec == null ? 0 : spec.targetSlip()));
            state.setDragThrottle(0.0);
        }
    }

    /** Drag control: steps the drag throttle from the slowest grounded driven wheel's surface
     *  speed against the mean grounded longitudinal speed. No grounded driven wheel gives zero. */
    private void stepDragControl(TractionControlSpec spec, double dt) {
        // slowest stays at MAX_VALUE only when nothing is grounded, and then it is unused.
        double slowest = Double.MAX_VALUE, lon = 0;
        int grounded = 0;
        for (SuspensionBlockEntity s : drivenAxles) {
            if (s.isRemoved()) continue;
            for (CornerState cn : s.fittedCorners()) {
                if (cn.grounded) {
                    slowest = Math.min(slowest, Math.abs(cn.omega) * s.getTireRadius());
                    lon += Math.abs(cn.vLon); grounded++;
                }
            }
        }
        double dragThrottle = grounded == 0 ? 0.0
            : DragControl.step(state.dragThrottle(), slowest, lon / grounded,
                spec.targetSlip(), spec.dragMaxThrottle(), spec.cutRate(), spec.buildRate(), dt);
        state.setDragThrottle(dragThrottle);
    }

    /** Re-caps the traction result against the remaining traction and this step's demand,
     *  only while traction control is on and the throttle is above its threshold. */
    private void recapTraction() {
        // This uses the same gate as stepTraction, so a result set to off is never re-capped.
        EngineBlockEntity rep = engine();
        if (rep == null || rep.isRemoved() || !state.aids().tractionControl() || throttle() <= 0.1) return;
        double tractionForce = 0, repRadius = 0;
        for (SuspensionBlockEntity s : drivenAxles) {
            if (s.isRemoved()) continue;
            if (repRadius <= 0) repRadius = s.getTireRadius();
            for (CornerState cn : s.fittedCorners()) tractionForce += cn.remainingTraction();
        }
        if (repRadius <= 0) return;
        state.setTraction(TractionControl.recap(state.traction(), tractionForce, repRadius, stepDemand));
    }

    private double throttle() {
        double throttle = 0.0;
        // The throttle is the highest among live engines.
        for (EngineBlockEntity engine : engines) if (!engine.isRemoved()) throttle = Math.max(throttle, engine.getThrottle());
        return throttle;
    }

    // ---- accessors ------------------------------------------------------------------------

    /** The last engine found on the car, or null if it has none. */
    @Nullable
    public EngineBlockEntity engine() {
        return engines.isEmpty() ? null : engines.get(engines.size() - 1);
    }

    public List<EngineBlockEntity> engines() { return engines; }

    public List<SuspensionBlockEntity> suspensions() { return suspensions; }

    /** The connected component walked at the last rebuild. */
    public List<SubLevel> bodies() { return bodies; }

    /** The root a rebuild walks from. */
    public SubLevel root() { return bodies.get(0); }

    public CarState state() { return state; }

    public double throttleAuthority() {
        // Wheel torque per unit throttle over the mean driven tire radius, per unit of car mass.
        double radius = 0.0;
        double mass = 0.0;
        int axles = 0;
        for (SuspensionBlockEntity axle : drivenAxles) {
            if (axle.isRemoved() || axle.meanTireRadius() <= 0.0) continue;
            radius += axle.meanTireRadius();
            // Mass is the cached car mass of the last counted axle, not a sum.
            mass = axle.getCachedCarMass();
            axles++;
        }
        if (axles == 0 || mass <= 0.0) return 0.0;
        double sliplessTorque = 0.0;
        for (EngineBlockEntity engine : engines) {
            if (!engine.isRemoved()) sliplessTorque += engine.wheelTorquePerThrottle();
        }
        // For example, 2000 torque per throttle, radii 0.3 and 0.35 (mean 0.325) and mass 1000
        // give about 6.15.
        return sliplessTorque / (radius / axles) / mass;
    }
}
