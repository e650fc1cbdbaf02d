package com.dorrinex.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorrinex.DorriNex;
import com.dorrinex.TestHost;
import com.dorrinex.block.entity.EngineBlockEntity;
import com.dorrinex.block.entity.SteeringWheelBlockEntity;
import com.dorrinex.block.entity.SteeringWheelBlockEntity.Aid;
import com.dorrinex.block.entity.SteeringWheelBlockEntity.SteeringControl;
import com.dorrinex.block.entity.SuspensionBlockEntity;
import com.dorrinex.block.entity.SuspensionBlockEntity.WheelSide;
import com.dorrinex.client.input.SteeringInputHandler;
import com.dorrinex.client.screen.part.SteeringKeysScreen;
import com.dorrinex.network.SetCarAidPacket;
import com.dorrinex.physics.terrain.TerrainAssist;
import com.dorrinex.telemetry.Dashboard;
import com.dorrinex.vehicle.CarAssembler;
import com.mojang.blaze3d.platform.Window;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** Driving from the client: held keys reach the car, binds and aids reach the wheel and the physics, the overlay gets its samples. */
class DrivingTest {
    private final Minecraft minecraft = Minecraft.getInstance();
    private final Window keyboard = minecraft.getWindow();
    private ServerLevel level = TestHost.level();
    private ServerPlayer player = TestHost.join(level);
    private TestHost.Car car = TestHost.car(level, player);

    @AfterEach
    void letGo() {
        SteeringInputHandler.stop();
        keyboard.release(GLFW.GLFW_KEY_UP);
        keyboard.release(GLFW.GLFW_KEY_LEFT);
    }

    private void ticks(int n) {
        for (int i = 0; i < n; i++) level.getServer().tickServer();
    }

    private SteeringWheelBlockEntity wheel() {
        return (SteeringWheelBlockEntity) level.getBlockEntity(car.seat());
    }

    private SteeringWheelBlockEntity clientWheel() {
        return (SteeringWheelBlockEntity) minecraft.level.getBlockEntity(car.seat());
    }

    private SuspensionBlockEntity axle(boolean front) {
        return (SuspensionBlockEntity) level.getBlockEntity(front ? car.front() : car.rear());
    }

    /** Starts driving the car's wheel and holds the ignition key for a second. */
    private void startEngine() {
        SteeringInputHandler.startDriving(car.seat());
        keyboard.press(GLFW.GLFW_KEY_ENTER);
        ticks(20);
        keyboard.release(GLFW.GLFW_KEY_ENTER);
    }

    /** Toggles an aid as the wheel's part screen does, and lets the car take it. */
    private void toggle(Aid aid) {
        PacketDistributor.sendToServer(new SetCarAidPacket(car.seat(), aid));
        ticks(1);
    }

    @Test
    void aBoundKeyHeldOnTheClientOpensTheThrottleOnTheServerUntilTheDriverStops() {
        final EngineBlockEntity engine = (EngineBlockEntity) level.getBlockEntity(car.engine());
        // A second steering wheel on the car that nobody drives.
        level.setBlock(car.seat().above(), DorriNex.STEERING_WHEEL.get().defaultBlockState(), 3);
        // Ten blocks off the car, the player can't take the wheel; back on it, they do.
        TestHost.walk(player, 10.0);
        SteeringInputHandler.startDriving(car.seat());
        ticks(1);
        assertNull(wheel().getDriver());
        TestHost.walk(player, -10.0);
        startEngine();
        assertEquals(player.getUUID(), wheel().getDriver());
        assertEquals(0.0, engine.getThrottle());
        keyboard.press(GLFW.GLFW_KEY_UP);
        ticks(20);
        assertTrue(engine.getThrottle() > 0.5, "the held Up key opens the throttle: " + engine.getThrottle());

        // Cruise on, then "Stop Driving": nobody is at the wheel, so the car coasts.
        keyboard.press(GLFW.GLFW_KEY_RIGHT_SHIFT);
        ticks(2);
        keyboard.release(GLFW.GLFW_KEY_RIGHT_SHIFT);
        assertTrue(CarAssembler.of(level, car.body()).state().cruise().on());
        SteeringInputHandler.stop();
        ticks(5);
        assertNull(wheel().getDriver());
        assertEquals(0.0, engine.getThrottle(), "stopping lets go of the controls, though Up is still held and cruise is on");

        // Leaving the wheel: once it is broken, the client stops driving.
        SteeringInputHandler.startDriving(car.seat().above());
        ticks(1);
        assertTrue(SteeringInputHandler.isDriving());
        level.setBlock(car.seat().above(), Blocks.AIR.defaultBlockState(), 3);
        ticks(1);
        assertFalse(SteeringInputHandler.isDriving());

        // A driver whose client leaves the server while holding Up is let go.
        SteeringInputHandler.startDriving(car.seat());
        ticks(2);
        assertTrue(engine.getThrottle() > 0.5);
        PacketDistributor.connect(null, null);
        minecraft.level = null;
        level.getServer().getPlayerList().remove(player);
        ticks(2);
        assertNull(wheel().getDriver());
        assertEquals(0.0, engine.getThrottle());
    }

    @Test
    void keysHeldUnderAScreenReadAsLetGo() {
        final EngineBlockEntity engine = (EngineBlockEntity) level.getBlockEntity(car.engine());
        startEngine();
        keyboard.press(GLFW.GLFW_KEY_UP);
        ticks(2);
        // The driver opens chat: Up reads as let go, and the Enter that sends the line and closes it
        // counts only once let go.
        minecraft.setScreen(new Screen(Component.literal("Chat")) {});
        ticks(2);
        assertEquals(0.0, engine.getThrottle());
        keyboard.press(GLFW.GLFW_KEY_ENTER);
        ticks(1);
        minecraft.setScreen(null);
        ticks(3);
        keyboard.release(GLFW.GLFW_KEY_ENTER);
        ticks(1);
        assertTrue(engine.getDrivetrain().firing(), "the engine still runs");
        assertEquals(0.0, engine.getThrottle(), "Up, held since before the screen, still waits to be let go");
    }

    @Test
    void theKeysScreenBindsAKeyClearsOnRightClickAndCancelsOnEscape() {
        final int throttle = SteeringControl.THROTTLE.ordinal();
        final SteeringKeysScreen screen = new SteeringKeysScreen(null, car.seat());
        minecraft.setScreen(screen);
        // The throttle's bind box: first row of the left column, in the 427x240 window.
        final int x = 160, y = 80;

        screen.mouseClicked(x, y, 0);
        keyboard.press(GLFW.GLFW_KEY_W);
        keyboard.release(GLFW.GLFW_KEY_W);
        assertEquals(GLFW.GLFW_KEY_W, wheel().getKeyCode(throttle));
        assertEquals(GLFW.GLFW_KEY_W, clientWheel().getKeyCode(throttle), "the client's wheel shows the new bind");

        screen.mouseClicked(x, y, 1);
        assertEquals(-1, clientWheel().getKeyCode(throttle));

        screen.mouseClicked(x, y, 0);
        keyboard.press(GLFW.GLFW_KEY_ESCAPE);
        keyboard.release(GLFW.GLFW_KEY_ESCAPE);
        assertSame(screen, minecraft.screen, "Escape cancels the capture, not the screen");
        keyboard.press(GLFW.GLFW_KEY_W);
        keyboard.release(GLFW.GLFW_KEY_W);
        assertEquals(-1, wheel().getKeyCode(throttle), "neither Escape nor a later key binds");

        // The capture polls the mouse and gamepad through GLFW each client tick; headless they read released.
        screen.mouseClicked(x, y, 0);
        ticks(1);
        assertEquals(-1, wheel().getKeyCode(throttle));
        minecraft.setScreen(null);
    }

    @Test
    void theOverlaysSampleAfterASecondOfThrottleShowsSpeedAndRpm() {
        DashboardOverlay.dashboard = null;
        SteeringInputHandler.startDriving(car.seat());
        ticks(2);
        assertTrue(DashboardOverlay.dashboard.engineOff(), "a new driver gets a sample at once");
        startEngine();
        keyboard.press(GLFW.GLFW_KEY_UP);
        ticks(20);
        final Dashboard sample = DashboardOverlay.dashboard;
        assertTrue(sample.speedKmh() > 0, "speed " + sample.speedKmh());
        assertTrue(sample.rpm() > 0, "rpm " + sample.rpm());
        assertEquals(100, sample.throttlePct());
        assertFalse(sample.engineOff());

        // The HUD draws every number of the sample: speed, rpm, steer, friction and grip.
        final List<String> drawn = new ArrayList<>();
        minecraft.gui.render(new GuiGraphics(Minecraft.GUI_WIDTH, Minecraft.GUI_HEIGHT, 1) {
            @Override
            public int drawString(Font font, String s, int x, int y, int color, boolean dropShadow) {
                drawn.add(s);
                return super.drawString(font, s, x, y, color, dropShadow);
            }
        }, DeltaTracker.ZERO);
        assertTrue(drawn.containsAll(List.of(sample.speedKmh() + " km/h", sample.rpm() + " rpm", "STR 0",
                String.format(Locale.ROOT, "MU %.2f", sample.effMuX100() / 100.0), "GRIP " + sample.gripUsePct() + "%",
                "LON " + sample.gripLonPct() + "%", "LAT " + sample.gripLatPct() + "%")), drawn.toString());
    }

    @Test
    void terrainAssistAndSteerAssistToggleAndChangeTheirPhysics() {
        startEngine();
        // At rest on flat ground Normal finds any rise climbable, Extra probes ahead and finds none, Off does nothing.
        assertEquals(TerrainAssist.SLOPE_OK, axle(true).getTelemetry(WheelSide.LEFT).assistWhy());
        toggle(Aid.TERRAIN_ASSIST);
        assertEquals(TerrainAssist.Level.EXTRA, clientWheel().getTerrainAssist());
        assertEquals(TerrainAssist.NO_RISE, axle(true).getTelemetry(WheelSide.LEFT).assistWhy());
        toggle(Aid.TERRAIN_ASSIST);
        assertEquals(TerrainAssist.OFF, axle(true).getTelemetry(WheelSide.LEFT).assistWhy());
        toggle(Aid.TERRAIN_ASSIST);
        assertEquals(TerrainAssist.Level.NORMAL, clientWheel().getTerrainAssist());

        // The steer assist (on by default) holds the lock back to what the front tires can take; off, the wheels turn freely.
        keyboard.press(GLFW.GLFW_KEY_LEFT);
        ticks(3);
        final double assisted = axle(true).getSteerAngleRad();
        keyboard.release(GLFW.GLFW_KEY_LEFT);
        ticks(40);
        toggle(Aid.STEER_ASSIST);
        assertTrue(clientWheel().isSteerAssistOff());
        keyboard.press(GLFW.GLFW_KEY_LEFT);
        ticks(3);
        keyboard.release(GLFW.GLFW_KEY_LEFT);
        assertTrue(axle(true).getSteerAngleRad() > 2 * assisted, assisted + " then " + axle(true).getSteerAngleRad());

        // Ten blocks off the car, the aids are out of reach.
        TestHost.walk(player, 10.0);
        toggle(Aid.STEER_ASSIST);
        assertTrue(clientWheel().isSteerAssistOff());
    }

    /** The rear left wheel's slip ratio, summed over a second of full throttle from rest. */
    private double launchSlip() {
        startEngine();
        keyboard.press(GLFW.GLFW_KEY_UP);
        double slip = 0.0;
        for (int i = 0; i < 20; i++) {
            ticks(1);
            slip += axle(false).getTelemetry(WheelSide.LEFT).slipRatio();
        }
        letGo();
        return slip;
    }

    @Test
    void tractionControlCutsTheDriveOfAHardLaunch() {
        final double off = launchSlip();
        anotherCar(Aid.TRACTION_CONTROL);
        assertTrue(clientWheel().isTractionControlOn());
        final double on = launchSlip();
        assertTrue(on < off / 2, "the driven wheels slip less: " + off + " then " + on);
    }

    /** The rear wheels' speed difference, summed over four seconds of full throttle and full left lock. */
    private double rearWheelsApart() {
        startEngine();
        keyboard.press(GLFW.GLFW_KEY_UP);
        keyboard.press(GLFW.GLFW_KEY_LEFT);
        double apart = 0.0;
        for (int i = 0; i < 80; i++) {
            ticks(1);
            apart += Math.abs(axle(false).getTelemetry(WheelSide.LEFT).omega() - axle(false).getTelemetry(WheelSide.RIGHT).omega());
        }
        letGo();
        return apart;
    }

    /** A second car for the same drive, with {@code aid} toggled. */
    private void anotherCar(Aid aid) {
        level = TestHost.level();
        player = TestHost.join(level);
        car = TestHost.car(level, player);
        toggle(aid);
    }

    @Test
    void diffModeLetsTheDrivenWheelsTurnApartInAPoweredTurn() {
        final double locked = rearWheelsApart();
        anotherCar(Aid.DIFF_MODE);
        assertTrue(clientWheel().isDiffModeOn());
        final double apart = rearWheelsApart();
        assertTrue(apart > 2 * locked, "the limited-slip diff loosens: " + locked + " then " + apart);
    }
}
