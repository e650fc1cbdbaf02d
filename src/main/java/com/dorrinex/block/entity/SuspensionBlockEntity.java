package com.dorrinex.block.entity;

import com.dorrinex.DorriNex;
import com.dorrinex.block.SuspensionBlock;
import com.dorrinex.menu.PartKind;
import com.dorrinex.physics.MassScale;
import com.dorrinex.physics.control.SteerAssist;
import com.dorrinex.physics.differential.AxleDiff;
import com.dorrinex.physics.spec.DifferentialSpec;
import com.dorrinex.physics.spec.SurfaceSpec;
import com.dorrinex.physics.spec.SuspensionSpec;
import com.dorrinex.physics.spec.TireSpec;
import com.dorrinex.physics.suspension.UnsprungSolver;
import com.dorrinex.physics.terrain.TerrainAssist;
import com.dorrinex.physics.vehicle.AxleSteering;
import com.dorrinex.physics.vehicle.CarState;
import com.dorrinex.physics.vehicle.Corner;
import com.dorrinex.physics.vehicle.CornerInput;
import com.dorrinex.physics.vehicle.CornerOutput;
import com.dorrinex.physics.vehicle.CornerState;
import com.dorrinex.physics.world.Gravity;
import com.dorrinex.physics.world.Surfaces;
import com.dorrinex.redstone.LinkReceivers;
import com.dorrinex.registry.FittedTire;
import com.dorrinex.registry.SpecCodecs;
import com.dorrinex.registry.SpecOverrides;
import com.dorrinex.registry.SpecRegistries;
import com.dorrinex.registry.SuspensionSetting;
import com.dorrinex.registry.TireEntry;
import com.dorrinex.telemetry.WheelTelemetry;
import com.dorrinex.tune.SpecSlot;
import com.dorrinex.tune.Tunable;
import com.dorrinex.vehicle.AssembledCar;
import com.dorrinex.vehicle.CarAssembler;

import dev.ryanhcode.offroad.content.components.TireLike;
import dev.ryanhcode.offroad.index.OffroadDataComponents;
import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.api.physics.force.ForceTotal;
import dev.ryanhcode.sable.api.physics.handle.RigidBodyHandle;
import dev.ryanhcode.sable.api.physics.mass.MassData;
import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3d;
import org.joml.Vector3dc;

/**
 * One axle: a suspension block with a tire on each side. Each physics substep it probes the
 * ground under its wheels, steps each fitted corner and queues the corner forces for its
 * sub-level; a driven axle shares the engine's drive between its wheels through its differential.
 *
 * <p>Frames: the block's facing is the axle's forward direction in the plot, its left and right
 * wheels sit half the track width to either side of the block centre, and the suspension axis is
 * the plot's vertical.
 */
public class SuspensionBlockEntity extends PartBlockEntity implements Tunable {

    /** The two wheels, as seen looking the way the axle faces. */
    public enum WheelSide {
        LEFT,
        RIGHT
    }

    /** The redstone-link channels the axle listens on. */
    public enum SteerChannel {
        STEER_LEFT("Steer Left"),
        STEER_RIGHT("Steer Right"),
        BRAKE("Brake");

        private final String displayName;

        SteerChannel(String displayName) {
            this.displayName = displayName;
        }

        public String getDisplayName() {
            return displayName;
        }
    }

    public static final SteerChannel[] CHANNELS = SteerChannel.values();

    /** Spring length at rest before the setup's ride-height trim, blocks. */
    private static final double REST_LENGTH = 0.5;
    /** Bump travel below and droop past the rest length, blocks. */
    private static final double MAX_TRAVEL = 0.25;
    private static final double MAX_DROOP = 0.15;
    /** How far past full rest extension a wheel still counts as touching, blocks. */
    private static final double GROUND_MARGIN = 0.05;
    /** Ground casts start this far above the hardpoint, so ground risen above it is still found. */
    private static final double CAST_HEADROOM = 1.0;
    /** Rolling radius of a stack without tire art, as {@link com.dorrinex.registry.TireFit} reads it. */
    private static final double NO_TIRE_RADIUS = 1.0;
    /** The {@link AxleSteering} signal at full lock; the car's steer runs -1..+1. */
    private static final double FULL_LOCK_SIGNAL = 15.0;
    private static final Vector3dc UP = new Vector3d(0.0, 1.0, 0.0);

    private final ItemStack[] tires = {ItemStack.EMPTY, ItemStack.EMPTY};
    private final CornerState[] corners = {new CornerState(REST_LENGTH), new CornerState(REST_LENGTH)};
    /** Each side's compound with the stack's overrides laid over it. */
    private final List<SpecOverrides.Memo<TireSpec>> compounds = List.of(new SpecOverrides.Memo<>(), new SpecOverrides.Memo<>());
    /** Each side's wheel inertia from the last substep, handed to the differential. */
    private final double[] inertia = new double[2];

    private final SpecSlot<SuspensionSpec> setup;
    private final SpecSlot<DifferentialSpec> differential = new SpecSlot<>("differential", "Differential",
            SpecRegistries.DIFFERENTIAL, SpecCodecs.DIFFERENTIAL_SPEC, SpecRegistries.BUILT_IN_DIFFERENTIALS,
            SpecRegistries::fittedDifferential, "differential", SpecRegistries.DIFF_LSD);

    private boolean frontAxle = true;
    private boolean steered = true;
    /** The drive role when the setup does not force one. */
    private boolean driven;

    private final AxleSteering steering = new AxleSteering();
    private final AxleDiff diff = new AxleDiff();
    private final Corner.Modes modes = new Corner.Modes();
    private final ForceTotal forces = new ForceTotal();
    private double brake;
    /** Set when the car hands the axle its drive; the next substep then runs it through the split. */
    private boolean driveSet;
    private boolean driftMode;
    // Car values cached by the last substep.
    private double carMass;
    private double sprungMassPerWheel;
    private double wheelbase;
    private double gravity = Gravity.STANDARD;
    private final LinkReceivers links = new LinkReceivers(this, frequencies, CHANNELS.length, c -> 2 * c, c -> 2 * c + 1);

    public SuspensionBlockEntity(BlockPos pos, BlockState state) {
        super(DorriNex.SUSPENSION_BE.get(), pos, state, CHANNELS.length);
        setup = new SpecSlot<>("setup", "Suspension Setup", SpecRegistries.SUSPENSION_SETUP, SpecCodecs.SUSPENSION_SPEC,
                SpecRegistries.BUILT_IN_SETUPS,
                (access, key) -> SpecRegistries.fittedSetup(access, key, SuspensionSetting.fallbackFor(key)),
                "setup", SuspensionSetting.defaultFor(state));
    }

    // ---- host hooks ----------------------------------------------------------------------

    @Override
    protected void refreshLinks() {
        links.refresh();
    }

    @Override
    protected void removeLinks() {
        links.remove();
    }

    /**
     * One physics substep: refreshes the car (which hands driven axles their drive), steps every
     * fitted corner, stages the drive split for a driven axle and queues the forces.
     */
    @Override
    public void sable$physicsTick(ServerSubLevel subLevel, RigidBodyHandle handle, double timeStep) {
        final Level level = subLevel.getLevel();
        final AssembledCar car = CarAssembler.refreshed(level, subLevel, timeStep);
        final boolean split = driveSet;
        driveSet = false;
        final CarState.Body body = car == null ? null : car.state().body(subLevel.getUniqueId());
        if (body == null || !hasAnyTire()) return;
        // An axle the car left without drive this substep runs undriven.
        if (!split) diff.clearDrive();

        final CarState state = car.state();
        carMass = 0.0;
        for (SubLevel b : car.bodies()) {
            final CarState.Body part = state.body(b.getUniqueId());
            if (part != null) carMass += part.mass();
        }
        wheelbase = state.wheelbase();
        gravity = Gravity.of(level);
        driftMode = state.aids().driftDiff();
        final int wheels = Math.max(1, body.wheels());
        sprungMassPerWheel = body.mass() / wheels;
        // The drive the wheels get is cut by the traction control's applied factor.
        final double cut = state.traction().applied();
        final Corner.Axle axle = new Corner.Axle(getSetup(), restLength(), MAX_TRAVEL, MAX_DROOP, GROUND_MARGIN, brake,
                diff.torque() * cut, diff.stiffness(), diff.min() * cut, diff.max() * cut, carMass, wheels,
                sprungMassPerWheel, gravity, state.aids().terrainAssist(), body.speed());

        // The carried differential torque seeds both sides' warm start, with opposite signs.
        final double diffTorque = diff.carried(split, hasTire(WheelSide.LEFT) && hasTire(WheelSide.RIGHT));
        diff.stepped(cut, diffTorque);
        for (WheelSide side : WheelSide.values()) {
            if (!hasTire(side)) continue;
            final boolean left = side == WheelSide.LEFT;
            stepCorner(level, subLevel, side, split ? diff.warmStart(axle, left, left ? diffTorque : -diffTorque) : axle,
                    wheels, timeStep);
        }
        if (split) {
            car.queueSplit(this, diff.wheels(axle, diffTorque, fitted(WheelSide.LEFT), inertia[0],
                    fitted(WheelSide.RIGHT), inertia[1]));
        }
        car.queueForces(this);
    }

    /** One wheel: probes the ground, steps the corner and adds its forces to the axle's total. */
    private void stepCorner(Level level, ServerSubLevel body, WheelSide side, Corner.Axle axle, int wheels, double dt) {
        final int i = side.ordinal();
        final ItemStack tire = tires[i];
        final CornerState w = corners[i];
        final Pose3d pose = body.logicalPose();
        final MassData mass = body.getMassTracker();
        final double radius = radius(tire);

        // The wheel's heading and axis, turned by its steer angle (a positive angle turns left).
        final double angle = wheelSteerAngle(steering.angle(), side);
        final Vector3d facing = step(getFacing());
        final Vector3d leftward = step(getSideDirection(WheelSide.LEFT));
        final Vector3d forward = new Vector3d(facing).mul(Math.cos(angle)).fma(Math.sin(angle), leftward);
        final Vector3d lateral = new Vector3d(leftward).mul(Math.cos(angle)).fma(-Math.sin(angle), facing);
        final Vector3d hardpoint = new Vector3d(worldPosition.getX() + 0.5, worldPosition.getY() + 0.5,
                worldPosition.getZ() + 0.5).fma(trackWidth() / 2.0, step(getSideDirection(side)));
        final Vector3d contact = new Vector3d(hardpoint).fma(-(w.springLength + radius), UP);

        // The ground under the wheel, cast down the suspension axis in the world.
        final Vector3d down = pose.transformNormal(new Vector3d(UP).negate());
        final Vector3d top = pose.transformPosition(new Vector3d(hardpoint)).fma(-CAST_HEADROOM, down);
        final double reach = axle.restLength() + axle.maxDroop() + axle.groundMargin() + radius;
        final BlockHitResult hit = cast(level, top, down, reach);
        final boolean grounded = hit.getType() == HitResult.Type.BLOCK;
        final double rigidRaw = grounded ? rigid(top, hit, radius) : Double.NaN;
        final SurfaceSpec surface = grounded
                ? Surfaces.of(level, hit.getBlockPos(), level.getBlockState(hit.getBlockPos())) : SurfaceSpec.DRY_DEFAULT;
        // Terrain-assist probes: the same cast from points ahead in the way the wheel last rolled.
        final Vector3d ahead = pose.transformNormal(new Vector3d(forward)).mul(w.vLon < 0 ? -1.0 : 1.0);
        final TerrainAssist.Probe probe = d -> {
            final Vector3d from = new Vector3d(ahead).mul(d).add(top);
            final BlockHitResult at = cast(level, from, down, reach);
            return at.getType() == HitResult.Type.BLOCK ? rigid(from, at, radius) : Double.NaN;
        };

        // Point velocities: the contact's in the wheel's frame; the hardpoint's as the rate its
        // distance to the ground (the hit face, else level ground) grows down the axis.
        final Vector3d vWorld = velocity(level, contact);
        final Vector3d v = pose.transformNormalInverse(new Vector3d(vWorld));
        final Vector3d normal = grounded ? step(hit.getDirection()) : new Vector3d(UP);
        final double hardpointVel = velocity(level, hardpoint).dot(normal) / -down.dot(normal);
        final double velNormal = grounded ? vWorld.dot(normal) : 0.0;

        // Inverse masses along the axis at the corner (with the body's turn) and of the body alone.
        final double invCorner = invMass(mass, hardpoint, UP);
        final double invCore = 1.0 / mass.getMass();
        final double wheelMass = FittedTire.mass(tire, carMass);
        inertia[i] = FittedTire.inertia(tire, carMass, NO_TIRE_RADIUS);
        final TireSpec compound = compounds.get(i).get(SpecCodecs.TIRE_SPEC,
                SpecRegistries.fittedCompound(access(), tire, isFrontAxle()),
                tire.getOrDefault(DorriNex.TIRE_COMPOUND_OVERRIDES, new CompoundTag()));
        final CornerInput in = new CornerInput(radius, grounded, rigidRaw, 0.0, probe, surface, surface.peakMu(),
                hardpointVel, hardpointVel, v.dot(forward), v.dot(lateral), velNormal, vWorld.length(),
                normal.y, invCorner,
                Corner.rollResponseMass(invCorner, invCore, wheels),
                // The axle's lateral mass is shared by its fitted tires.
                fittedCorners().size() * invMass(mass, contact, lateral),
                compound, FittedTire.designLoad(tire, sprungMassPerWheel, gravity),
                FittedTire.verticalRate(tire, radius, sprungMassPerWheel, gravity),
                tire.getOrDefault(DorriNex.TIRE_VERTICAL_DAMPING, TireEntry.DEFAULT_VERTICAL_DAMPING), wheelMass, level.getGameTime());
        w.telem.hardpointY = top.y + CAST_HEADROOM * down.y;
        w.telem.rigidRaw = rigidRaw;
        // The lateral axis points left, outward for the left wheel: its camber sign is negative.
        final CornerOutput out = Corner.step(axle, side == WheelSide.LEFT ? -1.0 : 1.0, in, w, modes, dt);
        if (out == null) return;

        forces.applyForce(hardpoint, new Vector3d(UP).mul(out.springForce() - out.downforce()));
        forces.applyForce(contact, forward.mul(out.forwardImpulse() / dt));
        // The side force acts between the centre of mass height and the patch, by the roll influence.
        final double comY = mass.getCenterOfMass().y();
        final Vector3d sidePoint = new Vector3d(contact.x, comY + (contact.y - comY) * getSetup().rollInfluence(), contact.z);
        forces.applyForce(sidePoint, lateral.mul(out.sideImpulse() / dt));
    }

    /** A world ray from {@code from} down the axis, {@code CAST_HEADROOM + reach} long. */
    private static BlockHitResult cast(Level level, Vector3d from, Vector3d down, double reach) {
        final Vector3d to = new Vector3d(from).fma(CAST_HEADROOM + reach, down);
        return level.clip(new ClipContext(new Vec3(from.x, from.y, from.z), new Vec3(to.x, to.y, to.z),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, CollisionContext.empty()));
    }

    /** The spring length at which the tire touches the hit ground: the hardpoint's distance to it, less the radius. */
    private static double rigid(Vector3d from, BlockHitResult hit, double radius) {
        final Vec3 at = hit.getLocation();
        return from.distance(at.x, at.y, at.z) - CAST_HEADROOM - radius;
    }

    /** World velocity of a plot point of the sub-level. */
    private static Vector3d velocity(Level level, Vector3d plotPoint) {
        final Vec3 v = Sable.HELPER.getVelocity(level, new Vec3(plotPoint.x, plotPoint.y, plotPoint.z));
        return new Vector3d(v.x, v.y, v.z);
    }

    /** The inverse of the mass an impulse along {@code n} meets at {@code point}: translation plus the turn about the centre of mass. */
    private static double invMass(MassData mass, Vector3dc point, Vector3dc n) {
        final Vector3d arm = new Vector3d(point).sub(mass.getCenterOfMass());
        return 1.0 / mass.getMass() + mass.getInverseInertia().transform(new Vector3d(arm).cross(n)).cross(arm).dot(n);
    }

    private static Vector3d step(Direction direction) {
        return new Vector3d(direction.getStepX(), direction.getStepY(), direction.getStepZ());
    }

    private static double radius(ItemStack tire) {
        final TireLike art = tire.get(OffroadDataComponents.TIRE);
        return art != null ? art.radius() : NO_TIRE_RADIUS;
    }

    // ---- the car's calls -----------------------------------------------------------------

    /** The driver's steer for this axle, -1..+1 with positive to the left, and the brake pedal, 0..1. */
    public void setDriverSteering(double steer, double brake) {
        steering.setSignal(steer * FULL_LOCK_SIGNAL);
        this.brake = brake;
    }

    /**
     * The game-tick step: linked channels, the steer assist's lock on a front axle, then the wheel
     * angle's chase. A linked channel steers or brakes in place of the driver, strength 15 at full
     * lock or full brake.
     */
    public void gameStep() {
        final int left = SteerChannel.STEER_LEFT.ordinal(), right = SteerChannel.STEER_RIGHT.ordinal();
        if (isSteered() && (links.hasLink(left) || links.hasLink(right))) {
            steering.setSignal((links.signal(left) - links.signal(right)) / 15.0 * FULL_LOCK_SIGNAL);
        }
        if (links.hasLink(SteerChannel.BRAKE.ordinal())) brake = links.signal(SteerChannel.BRAKE.ordinal()) / 15.0;
        final AssembledCar car = CarAssembler.of(this);
        final CarState.Aids aids = car == null ? CarState.Aids.NONE : car.state().aids();
        steering.setAssistOff(aids.steerAssistOff());
        steering.setLock(isFrontAxle() ? SteerAssist.frontLock(steering.angle(), fittedCorners(), maxSteerDegrees()) : 1.0);
        steering.chase(maxSteerDegrees());
    }

    /** This substep's per-wheel drive torque, stiffness and limits from the car's driveline. */
    public void setDrive(double torque, double stiffness, double min, double max) {
        diff.setDrive(torque, stiffness, min, max);
        driveSet = true;
    }

    /** This axle's share of the car's drive split and the split's last mean spin change. */
    public void setDriveSplit(double share, double splitMean) {
        diff.setSplit(share, splitMean);
    }

    /** After the car's joint split: commits it to the wheels and runs the differential. */
    public void finishDrive(double dt) {
        diff.finish(corners[0], hasTire(WheelSide.LEFT), inertia[0], corners[1], hasTire(WheelSide.RIGHT), inertia[1],
                isDriven(), getDifferential(), MassScale.measured(carMass), driftMode, dt);
    }

    /** The drive torque per wheel the axle last passed on, before the traction control's cut. */
    public double getDriveTorquePerWheel() {
        return diff.passed();
    }

    public ForceTotal forceTotal() {
        return forces;
    }

    /** The corners that carry a tire, left first. */
    public List<CornerState> fittedCorners() {
        final List<CornerState> fitted = new ArrayList<>(2);
        for (WheelSide side : WheelSide.values()) if (hasTire(side)) fitted.add(corners[side.ordinal()]);
        return fitted;
    }

    @Nullable
    private CornerState fitted(WheelSide side) {
        return hasTire(side) ? corners[side.ordinal()] : null;
    }

    // ---- tires ---------------------------------------------------------------------------

    /** Fits one of {@code stack} to the first free side; false when it is no tire or both sides carry one. */
    public boolean fitTire(ItemStack stack) {
        if (!stack.has(OffroadDataComponents.TIRE)) return false;
        for (WheelSide side : WheelSide.values()) {
            if (hasTire(side)) continue;
            tires[side.ordinal()] = stack.copyWithCount(1);
            corners[side.ordinal()] = new CornerState(restLength());
            partsChanged();
            return true;
        }
        return false;
    }

    public ItemStack getTire(WheelSide side) {
        return tires[side.ordinal()];
    }

    public boolean hasTire(WheelSide side) {
        return !tires[side.ordinal()].isEmpty();
    }

    public boolean hasAnyTire() {
        return hasTire(WheelSide.LEFT) || hasTire(WheelSide.RIGHT);
    }

    /** The first fitted tire's rolling radius (left, then right); 0 with none. */
    public double getTireRadius() {
        for (WheelSide side : WheelSide.values()) if (hasTire(side)) return radius(tires[side.ordinal()]);
        return 0.0;
    }

    /** The fitted tires' mean rolling radius; 0 with none. */
    public double meanTireRadius() {
        double sum = 0.0;
        int n = 0;
        for (WheelSide side : WheelSide.values()) {
            if (hasTire(side)) {
                sum += radius(tires[side.ordinal()]);
                n++;
            }
        }
        return n == 0 ? 0.0 : sum / n;
    }

    /** The load a tire without a rated design load is stiffened for on this axle. */
    public float foreignDesignLoad() {
        return FittedTire.foreignDesignLoad(sprungMassPerWheel, gravity);
    }

    /** The vertical rate {@code stack} runs at on this axle. */
    public double tireRate(ItemStack stack, float radius) {
        return FittedTire.verticalRate(stack, radius, sprungMassPerWheel, gravity);
    }

    // ---- flags and geometry --------------------------------------------------------------

    public boolean isFrontAxle() {
        return frontAxle;
    }

    public boolean isSteered() {
        return steered;
    }

    /** The setup's drive role when it forces one, else the axle's own flag. */
    public boolean isDriven() {
        return getSetup().drivenOr(driven);
    }

    public void toggleAxleEnd() {
        frontAxle = !frontAxle;
        partsChanged();
    }

    public void toggleSteering() {
        steered = !steered;
        partsChanged();
    }

    /** Flips the drive role; a setup that forces one takes the flip as an override. */
    public void toggleDriven() {
        driven = !isDriven();
        if (getSetup().driven().isPresent()) {
            final CompoundTag overrides = setup.overrides().copy();
            overrides.putBoolean("driven", driven);
            setup.setOverrides(overrides);
        }
        partsChanged();
    }

    /** The car's forward direction for this axle, in the plot. */
    public Direction getFacing() {
        return getBlockState().getValue(SuspensionBlock.FACING);
    }

    /** Where a wheel sits from the block: left of the facing for LEFT, right for RIGHT. */
    public Direction getSideDirection(WheelSide side) {
        return side == WheelSide.LEFT ? getFacing().getCounterClockWise() : getFacing().getClockWise();
    }

    /** The axle's steer angle, radians; positive turns left. */
    public double getSteerAngleRad() {
        return steering.angle();
    }

    /**
     * One wheel's angle for the axle angle {@code angleRad}: Ackermann turns the inner wheel (the
     * left one for a positive angle) tighter than the outer, by {@link #ackermannK()}.
     */
    public double wheelSteerAngle(double angleRad, WheelSide side) {
        final double tan = Math.tan(angleRad);
        final double k = ackermannK() / 2.0 * (side == WheelSide.LEFT ? 1.0 : -1.0);
        return Math.atan2(tan, 1.0 - k * tan);
    }

    /** The setup's Ackermann term for this track over the car's wheelbase; 0 without a wheelbase. */
    public double ackermannK() {
        return wheelbase > 0.0 ? getSetup().wheelSteerK(trackWidth() / wheelbase) : 0.0;
    }

    public double getWheelbase() {
        return wheelbase;
    }

    public double maxSteerDegrees() {
        return getSetup().maxSteerDegrees();
    }

    public double trackWidth() {
        return getSetup().trackWidth();
    }

    public boolean isTrackOverridden() {
        return SpecOverrides.isSet(setup.overrides(), "track_width");
    }

    /** The setup's ride-height trim, at most its maximum. */
    public double liftHeight() {
        return Math.min(getSetup().rideHeight(), getSetup().maxRideHeight());
    }

    public boolean isLiftOverridden() {
        return SpecOverrides.isSet(setup.overrides(), "ride_height");
    }

    private double restLength() {
        return REST_LENGTH + liftHeight();
    }

    // ---- specs ---------------------------------------------------------------------------

    /** The effective setup (preset with overrides). */
    public SuspensionSpec getSetup() {
        return setup.fitted(access());
    }

    public SuspensionSpec packSetup() {
        return setup.pack(access());
    }

    public ResourceKey<SuspensionSpec> getSetupId() {
        return setup.id();
    }

    public CompoundTag getSetupOverrides() {
        return setup.overrides();
    }

    public String getSetupName() {
        return SpecRegistries.displayName(setup.id().location());
    }

    /** The effective differential (preset with overrides). */
    public DifferentialSpec getDifferential() {
        return differential.fitted(access());
    }

    public DifferentialSpec packDifferential() {
        return differential.pack(access());
    }

    public ResourceKey<DifferentialSpec> getDifferentialId() {
        return differential.id();
    }

    public CompoundTag getDifferentialOverrides() {
        return differential.overrides();
    }

    // ---- telemetry -----------------------------------------------------------------------

    public WheelTelemetry getTelemetry(WheelSide side) {
        return WheelTelemetry.of(corners[side.ordinal()]);
    }

    public double getPeakMu(WheelSide side) {
        return corners[side.ordinal()].peakMu;
    }

    /** The measured mass of the car, from the last substep. */
    public double getCachedCarMass() {
        return carMass;
    }

    public double getScaledWheelMass() {
        return Corner.wheelMass(carMass);
    }

    public double getSprungMassPerWheel() {
        return sprungMassPerWheel;
    }

    public double getBodyModeOmegaDt() {
        return modes.bodyOmegaDt;
    }

    public double getRollModeOmegaDt() {
        return modes.rollOmegaDt;
    }

    /** The spring frequency the corners run at: the setup's, de-tuned when a body mode is too fast for the step. */
    public double effectiveSpringFreqHz() {
        return UnsprungSolver.detunedFreq(getSetup().naturalFreqHz(), modes.bodyOmegaDt, modes.rollOmegaDt,
                Corner.MAX_BODY_MODE_OMEGA_DT);
    }

    // ---- part screen and tuning ----------------------------------------------------------

    @Override
    public PartKind partKind() {
        return PartKind.SUSPENSION;
    }

    @Override
    public List<Component> statusLines() {
        final List<Component> lines = new ArrayList<>();
        lines.add(Component.literal("Setup: " + getSetupName()));
        lines.add(Component.literal("Differential: " + SpecRegistries.displayName(differential.id().location())));
        for (WheelSide side : WheelSide.values()) {
            lines.add(Component.literal((side == WheelSide.LEFT ? "Left: " : "Right: ") + (!hasTire(side) ? "no tire"
                    : getTire(side).getHoverName().getString()
                    + String.format(Locale.ROOT, ", %.0f N", corners[side.ordinal()].telem.load))));
        }
        return lines;
    }

    @Override
    public List<Tunable.Section<?>> tuneSections() {
        final RegistryAccess access = access();
        return List.of(
                setup.section(access, this::partsChanged, step -> { setup.cycle(access, step); partsChanged(); }),
                differential.section(access, this::partsChanged, step -> { differential.cycle(access, step); partsChanged(); }));
    }

    // ---- save and sync -------------------------------------------------------------------

    /** Saves the change, sends it to the clients and has the car re-read its members. */
    private void partsChanged() {
        changed();
        CarAssembler.memberChanged(level);
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        setup.write(tag);
        differential.write(tag);
        tag.putBoolean("frontAxle", frontAxle);
        tag.putBoolean("steered", steered);
        tag.putBoolean("driven", driven);
        for (WheelSide side : WheelSide.values()) {
            if (hasTire(side)) tag.put(tireTag(side), getTire(side).save(registries));
        }
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        setup.read(tag, () -> SuspensionSetting.defaultFor(getBlockState()));
        differential.read(tag, () -> SpecRegistries.DIFF_LSD);
        frontAxle = tag.getBoolean("frontAxle");
        steered = tag.getBoolean("steered");
        driven = tag.getBoolean("driven");
        for (WheelSide side : WheelSide.values()) {
            tires[side.ordinal()] = ItemStack.parseOptional(registries, tag.getCompound(tireTag(side)));
        }
    }

    private static String tireTag(WheelSide side) {
        return side == WheelSide.LEFT ? "tireLeft" : "tireRight";
    }

}
