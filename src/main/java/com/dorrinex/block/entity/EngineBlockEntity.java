package com.dorrinex.block.entity;

import com.dorrinex.DorriNex;
import com.dorrinex.fuel.FuelDraw;
import com.dorrinex.menu.PartKind;
import com.dorrinex.physics.drivetrain.DrivetrainSim;
import com.dorrinex.physics.spec.EngineSpec;
import com.dorrinex.physics.spec.GearboxSpec;
import com.dorrinex.physics.spec.TorqueSplitSpec;
import com.dorrinex.physics.spec.TractionControlSpec;
import com.dorrinex.redstone.LinkReceivers;
import com.dorrinex.registry.EngineKind;
import com.dorrinex.registry.SpecCodecs;
import com.dorrinex.registry.SpecRegistries;
import com.dorrinex.tune.SpecSlot;
import com.dorrinex.tune.Tunable;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * An engine and its gearbox, chosen by {@link SpecSlot}s and run by a {@link DrivetrainSim}. The
 * car it sits on hands it the driver's inputs each game tick; {@link #beginStep} passes them on,
 * with the ignition held off while no fuel is in reach, and {@link #coupling} advances it against
 * the driven wheels each drive step.
 */
public class EngineBlockEntity extends PartBlockEntity implements Tunable {

    /** The redstone-link channels the engine listens on. */
    public enum ControlChannel {
        THROTTLE("Throttle"),
        SHIFT_UP("Shift Up"),
        SHIFT_DOWN("Shift Down"),
        IGNITION("Ignition");

        private final String displayName;

        ControlChannel(String displayName) {
            this.displayName = displayName;
        }

        public String getDisplayName() {
            return displayName;
        }
    }

    public static final ControlChannel[] CHANNELS = ControlChannel.values();

    /** Fuel burnt per game tick while the engine fires, millibuckets. */
    private static final int FUEL_PER_TICK = 1;

    private final SpecSlot<EngineSpec> engine;
    private final SpecSlot<GearboxSpec> gearbox;
    @Nullable
    private DrivetrainSim drivetrain;
    /** 1 or -1: which way the engine turns the axles' shafts. */
    private int rotationDirection = 1;
    private final LinkReceivers links = new LinkReceivers(this, frequencies, CHANNELS.length, c -> 2 * c, c -> 2 * c + 1);

    // The inputs for this game tick; beginStep hands them on and clears them.
    private float throttle;
    private boolean clutch, shiftUp, shiftDown, overtake, modeUp, modeDown, ignition, keyed;

    public EngineBlockEntity(BlockPos pos, BlockState state) {
        super(DorriNex.ENGINE_BE.get(), pos, state, CHANNELS.length);
        final EngineKind kind = EngineKind.of(state);
        engine = new SpecSlot<>("engine", "Engine", SpecRegistries.ENGINE, SpecCodecs.ENGINE_SPEC,
                SpecRegistries.BUILT_IN_ENGINES,
                (access, key) -> SpecRegistries.fittedEngine(access, key, EngineKind.engineFallback(key, kind)),
                "engine", kind.engine());
        gearbox = new SpecSlot<>("gearbox", "Gearbox", SpecRegistries.GEARBOX, SpecCodecs.GEARBOX_SPEC,
                SpecRegistries.BUILT_IN_GEARBOXES,
                (access, key) -> SpecRegistries.fittedGearbox(access, key, EngineKind.gearboxFallback(key, kind)),
                "gearbox", kind.gearbox());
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

    // ---- the car's calls -----------------------------------------------------------------

    /** The engine is on a car with a steering wheel this tick: its ignition follows the key. */
    public void markKeyed() {
        keyed = true;
    }

    public void setDriverControls(float throttle01, boolean clutch, boolean shiftUp, boolean shiftDown) {
        this.throttle = throttle01;
        this.clutch = clutch;
        this.shiftUp = shiftUp;
        this.shiftDown = shiftDown;
    }

    public void setDriverAids(boolean overtake, boolean modeUp, boolean modeDown) {
        this.overtake = overtake;
        this.modeUp = modeUp;
        this.modeDown = modeDown;
    }

    public void setDriverIgnition(boolean ignition) {
        this.ignition = ignition;
    }

    /**
     * Hands this tick's inputs to the drivetrain and clears them, so a tick without a driver runs
     * idle. A firing engine burns fuel from the neighbouring tanks; with none in reach the ignition
     * is held off, and a keyed engine then needs the key again.
     */
    public void beginStep() {
        final DrivetrainSim sim = getDrivetrain();
        final boolean fuel = sim.firing() ? FuelDraw.drain(level, worldPosition, FUEL_PER_TICK)
                : FuelDraw.inReach(level, worldPosition) > 0;
        // Linked channels add to the driver's inputs: the throttle by strength, the rest while
        // powered. A linked ignition keys the engine, so its ignition follows the link.
        throttle = Math.max(throttle, links.signal(ControlChannel.THROTTLE.ordinal()) / 15.0F);
        shiftUp |= links.signal(ControlChannel.SHIFT_UP.ordinal()) > 0;
        shiftDown |= links.signal(ControlChannel.SHIFT_DOWN.ordinal()) > 0;
        ignition |= links.signal(ControlChannel.IGNITION.ordinal()) > 0;
        keyed |= links.hasLink(ControlChannel.IGNITION.ordinal());
        sim.setControls(throttle, clutch, shiftUp, shiftDown);
        sim.setAids(overtake, modeUp, modeDown);
        sim.setIgnition(ignition, keyed && fuel, !fuel, false);
        throttle = 0.0F;
        clutch = shiftUp = shiftDown = overtake = modeUp = modeDown = ignition = keyed = false;
    }

    /** Once per game tick, on the mean spin of the engine's driven wheels. */
    public void gameStep(double meanOmega, int drivenWheels) {
        getDrivetrain().gameStep(meanOmega, drivenWheels);
    }

    public DrivetrainSim.Coupling coupling(double mean, double dt, double dragThrottle) {
        return getDrivetrain().coupling(mean, dt, dragThrottle);
    }

    /**
     * The sign that turns an axle's forward wheel spin into the engine's sense. The engine turns one
     * way about a world axis, and a wheel rolls forward turning about the axis end on its right, so
     * axles facing opposite ways get opposite signs and the engine drives them the same way.
     */
    public int driveSign(Direction axleFacing) {
        final Direction right = axleFacing.getClockWise();
        return rotationDirection * (right.getStepX() + right.getStepZ());
    }

    public int getRotationDirection() {
        return rotationDirection;
    }

    public void toggleRotationDirection() {
        rotationDirection = -rotationDirection;
        changed();
    }

    public TorqueSplitSpec centerDiff() {
        return getDrivetrain().gearbox().centerDiff();
    }

    public TorqueSplitSpec interAxleDiff() {
        return getDrivetrain().gearbox().interAxleDiff();
    }

    public TractionControlSpec tractionControlSpec() {
        return getDrivetrain().spec().tractionControl();
    }

    public double wheelTorquePerThrottle() {
        return getDrivetrain().wheelTorquePerThrottle();
    }

    // ---- drivetrain ----------------------------------------------------------------------

    /** The drivetrain of the selected engine and gearbox, made anew when either changes. */
    public DrivetrainSim getDrivetrain() {
        final RegistryAccess access = access();
        final EngineSpec spec = engine.fitted(access);
        final GearboxSpec box = gearbox.fitted(access);
        if (drivetrain == null || drivetrain.spec() != spec || drivetrain.gearbox() != box) {
            drivetrain = new DrivetrainSim(spec, box);
        }
        return drivetrain;
    }

    public double getThrottle() {
        return getDrivetrain().throttle();
    }

    public boolean ignitionOn() {
        return getDrivetrain().ignitionOn();
    }

    public int getGearCode() {
        return getDrivetrain().gearCode();
    }

    public int getDisplayRpm() {
        return (int) Math.round(getDrivetrain().rpm());
    }

    public int getPowerMode() {
        return getDrivetrain().powerMode().mode();
    }

    public boolean isBoosting() {
        return getDrivetrain().powerMode().boosting();
    }

    public double getBoostReserve() {
        return getDrivetrain().powerMode().reserve();
    }

    public double getPowerFactor() {
        return getDrivetrain().powerMode().factor();
    }

    /** The wheel torque the clutch passed in the last step, before traction control. */
    public double getWheelTorqueTotal() {
        return getDrivetrain().lastWheelTorque();
    }

    public double getAvgWheelOmega() {
        return getDrivetrain().avgWheelOmega();
    }

    public int getDrivenWheelCount() {
        return getDrivetrain().drivenWheels();
    }

    // ---- specs ---------------------------------------------------------------------------

    public ResourceKey<EngineSpec> getEngineId() {
        return engine.id();
    }

    public CompoundTag getEngineOverrides() {
        return engine.overrides();
    }

    public ResourceKey<GearboxSpec> getGearboxId() {
        return gearbox.id();
    }

    public CompoundTag getGearboxOverrides() {
        return gearbox.overrides();
    }

    // ---- part screen and tuning ----------------------------------------------------------

    @Override
    public PartKind partKind() {
        return PartKind.ENGINE;
    }

    @Override
    public List<Component> statusLines() {
        final DrivetrainSim sim = getDrivetrain();
        return List.of(
                Component.literal("Engine: " + SpecRegistries.displayName(engine.id().location())),
                Component.literal("Gearbox: " + SpecRegistries.displayName(gearbox.id().location())),
                Component.literal("Gear " + sim.gearDisplay() + ", " + getDisplayRpm() + " rpm"
                        + (sim.firing() ? "" : ", not firing")),
                Component.literal("Fuel in reach: " + FuelDraw.inReach(level, worldPosition) + " mB"));
    }

    @Override
    public List<Tunable.Section<?>> tuneSections() {
        final RegistryAccess access = access();
        return List.of(
                engine.section(access, this::changed, step -> { engine.cycle(access, step); changed(); }),
                gearbox.section(access, this::changed, step -> { gearbox.cycle(access, step); changed(); }));
    }

    // ---- save and sync -------------------------------------------------------------------

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        engine.write(tag);
        gearbox.write(tag);
        tag.putInt("rotation", rotationDirection);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        final EngineKind kind = EngineKind.of(getBlockState());
        engine.read(tag, kind::engine);
        gearbox.read(tag, kind::gearbox);
        rotationDirection = tag.getInt("rotation") < 0 ? -1 : 1;
    }

}
