/*
 * Exercises the car part blocks through their screens and packets, on the car that `TestHost.car`
 * builds. JUnit makes a new instance for each test, so every test starts with its own level,
 * player and car. The helpers open a screen by using a block, read the text a screen draws by
 * intercepting `drawString`, and click widgets by label. Several tests also move the player ten
 * blocks away to check that the server refuses edits from off the car.
 */
package com.dorrinex.block;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorrinex.Config;
import com.dorrinex.TestHost;
import com.dorrinex.block.entity.EngineBlockEntity;
import com.dorrinex.block.entity.SteeringWheelBlockEntity;
import com.dorrinex.block.entity.SuspensionBlockEntity;
import com.dorrinex.client.screen.part.EnginePartScreen;
import com.dorrinex.client.screen.part.SteeringWheelPartScreen;
import com.dorrinex.client.screen.part.SuspensionPartScreen;
import com.dorrinex.client.screen.tune.TuneScreen;
import com.dorrinex.network.ToggleAxlePacket;
import com.dorrinex.network.TunePacket;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.Test;

/** The part blocks' screens: opened by using the block, live status from the server, tuning and toggles. */
class PartBlockTest {

    /**
     * The fields must stay in this order: the player joins this level's server, and the car is
     * built by that player.
     */
    private final ServerLevel level = TestHost.level();
    private final ServerPlayer player = TestHost.join(level);
    /** Rear-driven and front-steered, facing north. */
    private final TestHost.Car car = TestHost.car(level, player);

    private SuspensionBlockEntity axle(BlockPos pos) {
        return (SuspensionBlockEntity) level.getBlockEntity(pos);
    }

    private EngineBlockEntity engine() {
        return (EngineBlockEntity) level.getBlockEntity(car.engine());
    }

    /** The player uses the block with an empty hand; the screen the client then shows. */
    private Screen use(BlockPos pos) {
        // Emptying the hand keeps the use from acting on a held item, as the tire stacks do when
        // `TestHost.car` fits them to the axles.
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        level.useBlock(player, InteractionHand.MAIN_HAND, pos);
        return Minecraft.getInstance().screen;
    }

    /** The text a screen draws. */
    private static List<String> drawn(Screen screen) {
        final List<String> text = new ArrayList<>();
        // Every string is recorded before it is drawn normally. Passing -1, -1 as the mouse
        // position keeps the pointer off every widget, so hover text adds nothing to the list.
        screen.render(new GuiGraphics(Minecraft.GUI_WIDTH, Minecraft.GUI_HEIGHT, 1) {
            @Override
            public int drawString(Font font, String s, int x, int y, int color, boolean dropShadow) {
                text.add(s);
                return super.drawString(font, s, x, y, color, dropShadow);
            }
        }, -1, -1, 0F);
        return text;
    }

    private static String line(Screen screen, String start) {
        // The `AssertionError` for a missing line makes a bare `line(...)` call work as an
        // assertion, as it does after the toggles below.
        return drawn(screen).stream().filter(s -> s.startsWith(start)).findFirst().orElseThrow(() -> new AssertionError("no " + start));
    }

    /** Clicks the widget whose label starts with {@code label}. */
    private static void click(Screen screen, String label) {
        // Only the first widget whose label starts with the prefix is clicked. The click lands 2
        // pixels inside its top-left corner with button 0.
        final AbstractWidget w = screen.children().stream().map(AbstractWidget.class::cast)
                .filter(b -> b.getMessage().getString().startsWith(label)).findFirst().orElseThrow();
        screen.mouseClicked(w.getX() + 2, w.getY() + 2, 0);
    }

    @Test
    void usingAPartBlockOpensItsScreenWithLiveStatusLines() {
        // Forty ticks at full throttle, with the ignition held for the first twenty, leave the
        // engine running when the screen opens.
        TestHost.drive(level, car, 40, true, 1.0F, 0.0F, 0.0F);
        final Screen engine = assertInstanceOf(EnginePartScreen.class, use(car.engine()));
        // The regex keeps only the number before the trailing " rpm". For example, a line ending
        // ", 2500 rpm" parses to 2500.
        assertTrue(Integer.parseInt(line(engine, "Gear ").replaceAll(".*, (\\d+) rpm", "$1")) > 0);
        assertTrue(line(engine, "Fuel in reach: ").startsWith("Fuel in reach: 7"));

        final Screen axle = assertInstanceOf(SuspensionPartScreen.class, use(car.rear()));
        // `[1-9]\d*` rules out a zero force, so the driven rear axle's left side must report some
        // load.
        assertTrue(line(axle, "Left: ").matches("Left: .*, [1-9]\\d* N"));

        final Screen wheel = assertInstanceOf(SteeringWheelPartScreen.class, use(car.seat()));
        final String speed = line(wheel, "Speed: ");
        assertEquals("Steer assist: on, TC: off", line(wheel, "Steer assist: "));
        // The screen polls every ten client ticks: the speed line follows the car.
        TestHost.drive(level, car, 20, false, 1.0F, 0.0F, 0.0F);
        for (int i = 0; i < 10; i++) wheel.tick();
        // The screen refreshed while the car was still accelerating, so the new speed text
        // differs.
        assertNotEquals(speed, line(wheel, "Speed: "));

        // Off the car and ten blocks from it, the player gets no more status.
        final String last = line(wheel, "Speed: ");
        TestHost.walk(player, 10.0);
        TestHost.drive(level, car, 20, false, 1.0F, 0.0F, 0.0F);
        for (int i = 0; i < 10; i++) wheel.tick();
        // Once the player is out of range, the server sends no status, so the screen keeps its
        // last speed text.
        assertEquals(last, line(wheel, "Speed: "));
    }

    @Test
    void aTuneEditChangesTheSpecThePhysicsUsesAndARefusedOneDoesNot() {
        click(use(car.engine()), "Tune");
        final TuneScreen tune = assertInstanceOf(TuneScreen.class, Minecraft.getInstance().screen);
        click(tune, "Redline");
        // Key presses, then typing "7100", then a final key commit the edit. The assertions below
        // check that the engine spec itself now has a 7100 rpm redline.
        tune.keyPressed(269, 0, 0);
        for (int i = 0; i < 12; i++) tune.keyPressed(259, 0, 0);
        for (char ch : "7100".toCharArray()) tune.charTyped(ch, 0);
        tune.keyPressed(257, 0, 0);
        assertEquals(7100.0, engine().getDrivetrain().spec().redlineRpm());
        // Saved with the block: the client's copy, loaded from the saved tag, runs the same spec.
        final EngineBlockEntity client = (EngineBlockEntity) Minecraft.getInstance().level.getBlockEntity(car.engine());
        assertEquals(7100.0, client.getDrivetrain().spec().redlineRpm());

        // "fast" is not a number, so the SET is refused and the earlier 7100 stands.
        PacketDistributor.sendToServer(new TunePacket(car.engine(), "engine", TunePacket.SET, "redline_rpm", "fast"));
        assertEquals(7100.0, engine().getDrivetrain().spec().redlineRpm());
        // CLEAR with an empty value drops the override, so the redline leaves 7100.
        PacketDistributor.sendToServer(new TunePacket(car.engine(), "engine", TunePacket.CLEAR, "redline_rpm", ""));
        assertNotEquals(7100.0, engine().getDrivetrain().spec().redlineRpm());

        final Object box = engine().getDrivetrain().gearbox();
        // Cycling by 1 must give a gearbox that does not equal the one read before.
        PacketDistributor.sendToServer(new TunePacket(car.engine(), "gearbox", TunePacket.CYCLE, "", "1"));
        assertNotEquals(box, engine().getDrivetrain().gearbox());

        final double track = axle(car.front()).trackWidth();
        PacketDistributor.sendToServer(new TunePacket(car.front(), "setup", TunePacket.SET, "track_width", "2.5"));
        assertEquals(2.5, axle(car.front()).trackWidth());
        // This check shows the SET really changed the value, because the width did not start at
        // 2.5.
        assertNotEquals(2.5, track);
        final Object diff = axle(car.front()).getDifferential();
        PacketDistributor.sendToServer(new TunePacket(car.front(), "differential", TunePacket.CYCLE, "", "1"));
        assertNotEquals(diff, axle(car.front()).getDifferential());

        // Ten blocks off the car, the player tunes nothing.
        TestHost.walk(player, 10.0);
        PacketDistributor.sendToServer(new TunePacket(car.front(), "setup", TunePacket.SET, "track_width", "3.0"));
        assertEquals(2.5, axle(car.front()).trackWidth());
    }

    @Test
    void withoutTuningRightsNothingChanges() {
        // The flag is shared by every test, so the `finally` block puts it back even when an
        // assertion fails.
        Config.ALLOW_PLAYER_TUNING.set(false);
        try {
            final double redline = engine().getDrivetrain().spec().redlineRpm();
            final Object setup = axle(car.front()).getSetupId();
            PacketDistributor.sendToServer(new TunePacket(car.engine(), "engine", TunePacket.SET, "redline_rpm", "7100"));
            PacketDistributor.sendToServer(new TunePacket(car.front(), "setup", TunePacket.CYCLE, "", "1"));
            // The front axle starts undriven, so a refused toggle leaves `isDriven` false.
            PacketDistributor.sendToServer(new ToggleAxlePacket(car.front(), ToggleAxlePacket.DRIVEN));
            assertEquals(redline, engine().getDrivetrain().spec().redlineRpm());
            assertEquals(setup, axle(car.front()).getSetupId());
            assertFalse(axle(car.front()).isDriven());

            // An operator may.
            level.getServer().getPlayerList().op(player);
            PacketDistributor.sendToServer(new ToggleAxlePacket(car.front(), ToggleAxlePacket.DRIVEN));
            assertTrue(axle(car.front()).isDriven());
        } finally {
            Config.ALLOW_PLAYER_TUNING.set(true);
        }
    }

    @Test
    void theRotationToggleReversesTheDrive() {
        final Screen screen = use(car.engine());
        // The engine screen starts at rotation 1. After the click, one tick refreshes its text,
        // and `line` confirms it now reads -1.
        click(screen, "Rotation: 1");
        screen.tick();
        line(screen, "Rotation: -1");
        final double z = car.body().logicalPose().position().z;
        TestHost.drive(level, car, 60, true, 1.0F, 0.0F, 0.0F);
        // The car faces north (-z), so reversed drive must move it more than a block toward +z in
        // three seconds.
        assertTrue(car.body().logicalPose().position().z > z + 1.0, "the car backs south: " + (car.body().logicalPose().position().z - z));
    }

    @Test
    void theAxleTogglesChangeTheSteeredAndTheDrivenAxle() {
        // Full left steer with full throttle for 30 ticks. Only the front axle steers and only the
        // rear axle takes drive.
        TestHost.drive(level, car, 30, true, 1.0F, 0.0F, 1.0F);
        assertTrue(axle(car.front()).getSteerAngleRad() > 0.05);
        assertEquals(0.0, axle(car.front()).getDriveTorquePerWheel());
        assertTrue(axle(car.rear()).getDriveTorquePerWheel() > 0.0, "the driven rear axle takes drive");

        final Screen screen = use(car.front());
        // These three clicks swap the front axle's roles: steering off, driven on, and its end
        // flipped away from front.
        click(screen, "Steering: True");
        click(screen, "Driven: False");
        click(screen, "End: Front");
        screen.tick();
        line(screen, "Steering: False");
        // Making the rear axle undriven leaves the front axle as the only driven one.
        click(use(car.rear()), "Driven: True");
        TestHost.drive(level, car, 30, false, 1.0F, 0.0F, 1.0F);
        assertEquals(0.0, axle(car.front()).getSteerAngleRad(), 0.01);
        assertTrue(axle(car.front()).getDriveTorquePerWheel() > 0.0, "the front axle now takes drive");
        assertEquals(0.0, axle(car.rear()).getDriveTorquePerWheel(), "the rear axle, no longer driven, takes none");
        assertFalse(axle(car.front()).isFrontAxle());

        // Ten blocks off the car, the player toggles nothing.
        TestHost.walk(player, 10.0);
        // Ten blocks away the END toggle is refused, so the front axle keeps the non-front end it
        // was given above.
        PacketDistributor.sendToServer(new ToggleAxlePacket(car.front(), ToggleAxlePacket.END));
        assertFalse(axle(car.front()).isFrontAxle());
    }
}
