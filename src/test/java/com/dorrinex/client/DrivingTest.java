package com.dorrinex.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorrinex.TestHost;
import com.dorrinex.block.entity.EngineBlockEntity;
import com.dorrinex.block.entity.SteeringWheelBlockEntity;
import com.dorrinex.block.entity.SteeringWheelBlockEntity.Aid;
import com.dorrinex.block.entity.SteeringWheelBlockEntity.SteeringControl;
import com.dorrinex.block.entity.SuspensionBlockEntity;
import com.dorrinex.block.entity.SuspensionBlockEntity.WheelSide;
import com.dorrinex.client.input.MouseCodes;
import com.dorrinex.client.input.SteeringInputHandler;
import com.dorrinex.client.screen.part.SteeringKeysScreen;
import com.dorrinex.network.SetCarAidPacket;
import com.dorrinex.physics.terrain.TerrainAssist;
import com.dorrinex.telemetry.Dashboard;
import com.dorrinex.vehicle.CarAssembler;
import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.Minecraft;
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
        startEngine();
        assertEquals(player.getUUID(), wheel().getDriver());
        assertEquals(0.0, engine.getThrottle());
        keyboard.press(GLFW.GLFW_KEY_UP);
        ticks(10);
        assertTrue(engine.getThrottle() > 0.5, "the held Up key opens the throttle: " + engine.getThrottle());

        SteeringInputHandler.stop();
        ticks(5);
        assertNull(wheel().getDriver());
        assertEquals(0.0, engine.getThrottle(), "stopping lets go of the controls, though Up is still held");

        // Leaving the wheel: once it is broken, the client stops driving.
        SteeringInputHandler.startDriving(car.seat());
        ticks(1);
        assertTrue(SteeringInputHandler.isDriving());
        level.setBlock(car.seat(), Blocks.AIR.defaultBlockState(), 3);
        ticks(1);
        assertFalse(SteeringInputHandler.isDriving());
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

        // A mouse button binds through the capture the screen polls each client tick.
        screen.mouseClicked(x, y, 0);
        minecraft.mouseHandler.press(2);
        ticks(1);
        minecraft.mouseHandler.release(2);
        assertEquals("MMB", MouseCodes.name(clientWheel().getKeyCode(throttle)));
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
    }

    @Test
    void terrainAssistSteerAssistAndTractionControlToggleAndChangeTheirPhysics() {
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

        // Off, full throttle from rest spins the driven wheels; traction control cuts the power until they grip.
        keyboard.press(GLFW.GLFW_KEY_UP);
        ticks(20);
        assertTrue(axle(false).getTelemetry(WheelSide.LEFT).slipRatio() > 0.5);
        toggle(Aid.TRACTION_CONTROL);
        assertTrue(clientWheel().isTractionControlOn());
        double cut = 1.0;
        for (int i = 0; i < 15; i++) {
            ticks(1);
            cut = Math.min(cut, CarAssembler.of(level, car.body()).state().traction().applied());
        }
        assertTrue(cut < 0.5, "power cut to " + cut);
        assertTrue(axle(false).getTelemetry(WheelSide.LEFT).slipRatio() < 0.15);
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

    @Test
    void diffModeLetsTheDrivenWheelsTurnApartInAPoweredTurn() {
        final double locked = rearWheelsApart();
        // The same drive in a second car, its diff mode on.
        level = TestHost.level();
        player = TestHost.join(level);
        car = TestHost.car(level, player);
        toggle(Aid.DIFF_MODE);
        assertTrue(clientWheel().isDiffModeOn());
        final double apart = rearWheelsApart();
        assertTrue(apart > 2 * locked, "the limited-slip diff loosens: " + locked + " then " + apart);
    }
}
