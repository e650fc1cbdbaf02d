/*
 * Drives a test car from the client side, starts recording with the telemetry command, and reads
 * back the CSV file the client writes under the game directory. drive sends one driver-input
 * payload per server tick, command runs a chat command as the player, and files lists the
 * telemetry folder. The first test checks the header, the sample rows and the trailing dump
 * against TelemetryFormat, TelemetryLog, Config and SpecDump. The second checks the command's
 * refusals, its stop subcommand and the extra columns its last argument adds.
 */
package com.dorrinex.telemetry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorrinex.Config;
import com.dorrinex.TestHost;
import com.dorrinex.block.entity.SteeringWheelBlockEntity;
import com.dorrinex.block.entity.SteeringWheelBlockEntity.SteeringControl;
import com.dorrinex.network.DriverInputPacket;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A driver records the car with the telemetry command; the client writes the lines to a CSV file. */
class TelemetryTest {
    private final ServerLevel level = TestHost.level();
    private final ServerPlayer player = TestHost.join(level);
    private final TestHost.Car car = TestHost.car(level, player);
    /**
     * Indexed by SteeringControl ordinal and reused for every payload.
     */
    private final float[] input = new float[SteeringWheelBlockEntity.CONTROLS.length];

    /** Ticks of driving from the client (the driver-input payload), the ignition held in the first second. */
    private void drive(int ticks, float throttle) {
        for (int i = 0; i < ticks; i++) {
            // Compares the level's game time, not the loop counter, so only ticks before game time
            // 20 send the ignition.
            input[SteeringControl.IGNITION.ordinal()] = level.getGameTime() < 20 ? 1.0F : 0.0F;
            input[SteeringControl.THROTTLE.ordinal()] = throttle;
            PacketDistributor.sendToServer(new DriverInputPacket(car.seat(), true, input));
            level.getServer().tickServer();
        }
    }

    private void command(String line) {
        level.getServer().getCommands().performPrefixedCommand(player.createCommandSourceStack(), line);
    }

    private String lastMessage() {
        // Reads the newest system message; it throws if the player has received none.
        return player.systemMessages.get(player.systemMessages.size() - 1).getString();
    }

    private static List<Path> files(Path dir) throws IOException {
        // try-with-resources closes the directory stream. Listing throws if the client never
        // created the telemetry folder.
        try (Stream<Path> files = Files.list(dir.resolve("telemetry"))) {
            return files.toList();
        }
    }

    @Test
    void aTwoSecondRecordingUnderThrottleIsWrittenToACsvFileOnTheClient(@TempDir Path dir) throws IOException {
        // Points the client's game directory at the temporary folder, so the CSV lands in
        // dir/telemetry.
        Minecraft.getInstance().gameDirectory = dir.toFile();
        drive(40, 1.0F);
        // 2 seconds at 10 samples per second, without the extra columns.
        command("/dorrinex telemetry 2 10 false");
        // Captured right after recording starts; the header is built from these actors.
        final CarActors actors = CarActors.of(level, car.body());
        drive(40, 1.0F);

        final Path file = files(dir).get(0);
        final List<String> lines = Files.readAllLines(file);
        assertEquals(TelemetryFormat.header(actors, false), lines.get(0));
        // The header's column count, which every data row must match.
        final int columns = lines.get(0).split(",").length;
        // 2 s at 10 samples/s: 20 rows of the full width, the speed rising under throttle, the held throttle flagged.
        final List<String[]> rows = lines.subList(1, 21).stream().map(l -> l.split(",")).toList();
        double speed = 0.0;
        for (String[] row : rows) {
            assertEquals(columns, row.length);
            // row[2] must rise strictly on every row, starting from 0.0.
            assertTrue(Double.parseDouble(row[2]) > speed, "speed rises: " + row[2] + " after " + speed);
            speed = Double.parseDouble(row[2]);
            // Column 32 must read T on every row, since full throttle is held throughout.
            assertEquals("T", row[32]);
        }
        // The tail (the car, every config option, the spec dump) as it stands at the end, then nothing: the end marker closed the file.
        final SteeringWheelBlockEntity wheel = (SteeringWheelBlockEntity) level.getBlockEntity(car.seat());
        // Rebuilt from the car as it stands now, with the wheel's terrain-assist label.
        final List<String> tail = TelemetryLog.tail(level, CarActors.of(level, car.body()), wheel.getTerrainAssist().label());
        assertTrue(tail.containsAll(Config.dumpForLog()) && tail.containsAll(SpecDump.lines(level.registryAccess(), actors)));
        assertEquals(tail, lines.subList(21, lines.size()));
        final List<Component> chat = Minecraft.getInstance().player.chat;
        assertEquals("Telemetry saved to " + file.toAbsolutePath(), chat.get(chat.size() - 1).getString());
        // The wheel holds no recording once the file is closed.
        assertNull(wheel.telemetry());
    }

    @Test
    void onlyTheDriverRecordsAndStopEndsTheRecordingEarly(@TempDir Path dir) throws IOException {
        Minecraft.getInstance().gameDirectory = dir.toFile();
        // No driver input has been sent yet, and the command answers that the player is not
        // driving.
        command("/dorrinex telemetry 10 20 true");
        assertEquals("You are not driving a car", lastMessage());

        // Twenty ticks of driver input first, after which the same command is accepted.
        drive(20, 0.0F);
        command("/dorrinex telemetry 10 20 true");
        drive(5, 0.0F);
        // A second start while recording is refused with a hint at the stop subcommand.
        command("/dorrinex telemetry 10 20 true");
        assertEquals("Already recording; /dorrinex telemetry stop ends it", lastMessage());
        command("/dorrinex telemetry stop");
        // One more tick after stop, which writes the stopping tick's row.
        drive(1, 0.0F);

        // Five rows and the stopping tick's row before the tail, with the extra columns, and the file closed.
        final List<String> lines = Files.readAllLines(files(dir).get(0));
        // The true argument adds per-tire columns such as s0L_tire_temp_C.
        assertTrue(lines.get(0).contains("s0L_tire_temp_C"));
        assertEquals("", lines.get(7));
        assertEquals("config_option,value", lines.get(8));
        assertTrue(Minecraft.getInstance().player.chat.get(Minecraft.getInstance().player.chat.size() - 1).getString()
                .startsWith("Telemetry saved to "));
    }
}
