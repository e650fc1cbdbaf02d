package com.dorrinex.block.entity;

import com.dorrinex.DorriNex;
import com.dorrinex.menu.PartKind;
import com.dorrinex.network.DashboardPacket;
import com.dorrinex.physics.terrain.TerrainAssist;
import com.dorrinex.physics.vehicle.CarState;
import com.dorrinex.redstone.LinkTransmitters;
import com.dorrinex.telemetry.CarActors;
import com.dorrinex.telemetry.Dashboard;
import com.dorrinex.telemetry.DriverInputs;
import com.dorrinex.telemetry.TelemetryLog;
import com.dorrinex.vehicle.AssembledCar;
import com.dorrinex.vehicle.CarAssembler;

import dev.ryanhcode.sable.Sable;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;
import org.lwjgl.glfw.GLFW;

/**
 * The driver's seat: it keeps the driver aids and a key per control, takes the driver's inputs
 * and hands them to the car once per game tick, through the cruise control.
 */
public class SteeringWheelBlockEntity extends PartBlockEntity {

    /** The driver aids the wheel toggles. */
    public enum Aid {
        STEER_ASSIST,
        DIFF_MODE,
        TRACTION_CONTROL,
        TERRAIN_ASSIST
    }

    /** The driver's controls, each bound to a key (a GLFW key, mouse or gamepad code). */
    public enum SteeringControl {
        THROTTLE("Throttle", GLFW.GLFW_KEY_UP),
        BRAKE("Brake", GLFW.GLFW_KEY_DOWN),
        STEER_LEFT("Steer Left", GLFW.GLFW_KEY_LEFT),
        STEER_RIGHT("Steer Right", GLFW.GLFW_KEY_RIGHT),
        CLUTCH("Clutch", GLFW.GLFW_KEY_SPACE),
        SHIFT_UP("Shift Up", GLFW.GLFW_KEY_LEFT_SHIFT),
        SHIFT_DOWN("Shift Down", GLFW.GLFW_KEY_LEFT_CONTROL),
        IGNITION("Ignition", GLFW.GLFW_KEY_ENTER),
        OVERTAKE("Overtake", GLFW.GLFW_KEY_TAB),
        MODE_UP("Power Up", GLFW.GLFW_KEY_PAGE_UP),
        MODE_DOWN("Power Down", GLFW.GLFW_KEY_PAGE_DOWN),
        CRUISE("Cruise", GLFW.GLFW_KEY_RIGHT_SHIFT);

        private final String displayName;
        private final int defaultKey;

        SteeringControl(String displayName, int defaultKey) {
            this.displayName = displayName;
            this.defaultKey = defaultKey;
        }

        public String getDisplayName() {
            return displayName;
        }
    }

    public static final SteeringControl[] CONTROLS = SteeringControl.values();

    /** Length of one game tick, in seconds. */
    private static final double TICK_SECONDS = 0.05;
    /** Telemetry's flag for each held control, in {@link #CONTROLS} order (K is cruise, P and M power up and down). */
    private static final String KEY_FLAGS = "TBLRCUDIOPMK";

    private CarState.Aids aids = CarState.Aids.NONE;
    private final int[] keyCodes = new int[CONTROLS.length];
    /** The driver's latest value of each control, 0..1, in {@link #CONTROLS} order. */
    private final float[] input = new float[CONTROLS.length];
    private boolean cruiseHeld;
    /** The telemetry recording this wheel ticks, null when none runs. */
    private @Nullable TelemetryLog telemetry;
    private final LinkTransmitters links = new LinkTransmitters(this, frequencies::getItem, CONTROLS.length,
            c -> 2 * c, c -> 2 * c + 1);
    /** The player driving from this wheel, who is sent the cockpit overlay; null when nobody is. */
    private @Nullable UUID driver;
    /** The overlay sample the driver last got; null sends the next one whatever it holds. */
    private @Nullable Dashboard shown;

    public SteeringWheelBlockEntity(BlockPos pos, BlockState state) {
        super(DorriNex.STEERING_WHEEL_BE.get(), pos, state, CONTROLS.length);
        for (SteeringControl control : CONTROLS) keyCodes[control.ordinal()] = control.defaultKey;
    }

    // ---- host hooks ----------------------------------------------------------------------

    /** Server ticker: steps the car this wheel belongs to, once per game tick whichever member calls. */
    public static void serverTick(Level level, BlockPos pos, BlockState state, SteeringWheelBlockEntity wheel) {
        final AssembledCar car = CarAssembler.of(wheel);
        if (car != null) car.gameTick(level);
        if (wheel.telemetry != null) wheel.tickTelemetry(car);
    }

    @Override
    protected void refreshLinks() {
        links.refresh();
    }

    @Override
    protected void removeLinks() {
        links.remove();
    }

    // ---- driving -------------------------------------------------------------------------

    /**
     * The server-side entry for the driver: the latest value (0..1) of each control, in
     * {@link #CONTROLS} order. They hold until the next call; all zeros leave the car idle. Each
     * control's value also goes out on its redstone link, as a strength of 0..15.
     */
    public void setDriverInput(float[] values) {
        System.arraycopy(values, 0, input, 0, input.length);
        for (int i = 0; i < input.length; i++) links.setPower(i, Math.round(input[i] * 15.0F));
    }

    /**
     * Hands the car the driver's latest inputs for this game tick, while the driver is on the
     * server. The cruise key toggles the cruise control, which then sets the throttle from the
     * car's speed and throttle authority.
     */
    public void driverStep() {
        final AssembledCar car = CarAssembler.of(this);
        final ServerPlayer player = car == null ? null : driverOnServer();
        if (player == null) return;
        final CarState state = car.state();
        final boolean cruisePressed = held(SteeringControl.CRUISE) && !cruiseHeld;
        cruiseHeld = held(SteeringControl.CRUISE);
        final CarState.Body body = state.body(car.root().getUniqueId());
        final float throttle = state.cruise().throttle(cruisePressed, body == null ? 0.0 : body.speed(),
                value(SteeringControl.THROTTLE), value(SteeringControl.BRAKE), car.throttleAuthority(), TICK_SECONDS);
        state.setControls(new CarState.Controls(throttle, held(SteeringControl.CLUTCH),
                held(SteeringControl.SHIFT_UP), held(SteeringControl.SHIFT_DOWN), held(SteeringControl.OVERTAKE),
                held(SteeringControl.MODE_UP), held(SteeringControl.MODE_DOWN),
                value(SteeringControl.STEER_LEFT) - value(SteeringControl.STEER_RIGHT),
                value(SteeringControl.BRAKE), held(SteeringControl.IGNITION)), level.getGameTime());
        sendDashboard(player, throttle);
    }

    public @Nullable UUID getDriver() {
        return driver;
    }

    /** Sets who drives from this wheel (null: nobody); a new driver gets the overlay afresh. */
    public void setDriver(@Nullable UUID player) {
        if (!Objects.equals(player, driver)) shown = null;
        driver = player;
    }

    /** The driver while on the server, else null; one who has left is let go, as stopping lets go. */
    private @Nullable ServerPlayer driverOnServer() {
        final ServerPlayer player = driver == null ? null : level.getServer().getPlayerList().getPlayer(driver);
        if (player == null && driver != null) {
            setDriver(null);
            setDriverInput(new float[CONTROLS.length]);
        }
        return player;
    }

    /** The driver gets the overlay's sample whenever it visibly changed. */
    private void sendDashboard(ServerPlayer player, float throttle) {
        final Dashboard now = Dashboard.gather(level, worldPosition, Sable.HELPER.getContaining(this),
                aids.tractionControl(), throttle, value(SteeringControl.BRAKE) > 0.0F,
                value(SteeringControl.STEER_LEFT) - value(SteeringControl.STEER_RIGHT));
        if (shown != null && !now.differs(shown)) return;
        shown = now;
        PacketDistributor.sendToPlayer(player, new DashboardPacket(now));
    }

    private float value(SteeringControl control) {
        return input[control.ordinal()];
    }

    private boolean held(SteeringControl control) {
        return value(control) > 0.5F;
    }

    // ---- telemetry -----------------------------------------------------------------------

    /** The running recording, or null. */
    public @Nullable TelemetryLog telemetry() {
        return telemetry;
    }

    /** Starts ticking a recording of this wheel's car. */
    public void record(TelemetryLog log) {
        telemetry = log;
    }

    /** One server tick of the recording with the live car, its cruise state and the driver's last inputs; dropped once done. */
    private void tickTelemetry(@Nullable AssembledCar car) {
        final boolean done = !telemetry.tick(level, worldPosition, () -> CarActors.of(level, Sable.HELPER.getContaining(this)),
                car != null && car.state().cruise().on(), car == null ? 0.0 : car.state().cruise().targetMs(),
                aids.terrainAssist().label(), driverInputs());
        if (done) telemetry = null;
    }

    /** The driver's last inputs: pedals, steer (left positive) and the flags of the held controls ("-" for none). */
    private DriverInputs driverInputs() {
        final StringBuilder keys = new StringBuilder();
        for (SteeringControl control : CONTROLS) if (held(control)) keys.append(KEY_FLAGS.charAt(control.ordinal()));
        return new DriverInputs(value(SteeringControl.THROTTLE), value(SteeringControl.BRAKE),
                value(SteeringControl.STEER_LEFT) - value(SteeringControl.STEER_RIGHT), keys.isEmpty() ? "-" : keys.toString());
    }

    // ---- aids and keys -------------------------------------------------------------------

    public CarState.Aids aids() {
        return aids;
    }

    public void toggle(Aid aid) {
        final CarState.Aids a = aids;
        aids = switch (aid) {
            case STEER_ASSIST -> new CarState.Aids(a.terrainAssist(), !a.steerAssistOff(), a.driftDiff(), a.tractionControl());
            case DIFF_MODE -> new CarState.Aids(a.terrainAssist(), a.steerAssistOff(), !a.driftDiff(), a.tractionControl());
            case TRACTION_CONTROL -> new CarState.Aids(a.terrainAssist(), a.steerAssistOff(), a.driftDiff(), !a.tractionControl());
            case TERRAIN_ASSIST -> new CarState.Aids(a.terrainAssist().next(), a.steerAssistOff(), a.driftDiff(), a.tractionControl());
        };
        changed();
    }

    public boolean isSteerAssistOff() {
        return aids.steerAssistOff();
    }

    public boolean isDiffModeOn() {
        return aids.driftDiff();
    }

    public boolean isTractionControlOn() {
        return aids.tractionControl();
    }

    public TerrainAssist.Level getTerrainAssist() {
        return aids.terrainAssist();
    }

    /** The key bound to the control of this ordinal; -1 when none is. */
    public int getKeyCode(int control) {
        return keyCodes[control];
    }

    /** Binds a key to the control of this ordinal; -1 clears it. */
    public void setKeyCode(int control, int keyCode) {
        keyCodes[control] = keyCode;
        changed();
    }

    // ---- part screen ---------------------------------------------------------------------

    @Override
    public PartKind partKind() {
        return PartKind.STEERING_WHEEL;
    }

    @Override
    public List<Component> statusLines() {
        final AssembledCar car = CarAssembler.of(this);
        final Component steer = Component.literal("Steer assist: " + onOff(!aids.steerAssistOff())
                + ", TC: " + onOff(aids.tractionControl()));
        final Component diff = Component.literal("Diff mode: " + onOff(aids.driftDiff())
                + ", terrain: " + aids.terrainAssist().label());
        if (car == null) return List.of(Component.literal("Not on a car"), steer, diff);
        final CarState.Body body = car.state().body(car.root().getUniqueId());
        return List.of(
                Component.literal(String.format(Locale.ROOT, "Speed: %.0f km/h", body == null ? 0.0 : body.speed() * 3.6)),
                Component.literal(car.state().cruise().on() ? "Cruise: " + car.state().cruise().targetKmh() + " km/h" : "Cruise: off"),
                Component.literal("Engines: " + car.engines().size() + ", axles: " + car.suspensions().size()),
                steer, diff);
    }

    private static String onOff(boolean on) {
        return on ? "on" : "off";
    }

    // ---- save and sync -------------------------------------------------------------------

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putString("terrainAssist", aids.terrainAssist().name());
        tag.putBoolean("steerAssistOff", aids.steerAssistOff());
        tag.putBoolean("diffMode", aids.driftDiff());
        tag.putBoolean("tractionControl", aids.tractionControl());
        tag.putIntArray("keys", keyCodes);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        aids = new CarState.Aids(tag.contains("terrainAssist")
                ? TerrainAssist.Level.valueOf(tag.getString("terrainAssist")) : CarState.Aids.NONE.terrainAssist(),
                tag.getBoolean("steerAssistOff"), tag.getBoolean("diffMode"), tag.getBoolean("tractionControl"));
        final int[] keys = tag.getIntArray("keys");
        if (keys.length == keyCodes.length) System.arraycopy(keys, 0, keyCodes, 0, keys.length);
    }

}
