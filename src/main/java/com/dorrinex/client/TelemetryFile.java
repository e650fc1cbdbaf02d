package com.dorrinex.client;

import java.io.BufferedWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

import org.jetbrains.annotations.Nullable;

/**
 * Writes the lines of a telemetry recording to a CSV file under {@code telemetry/} in the game
 * folder: the header opens the file, each line after it is appended, and the end marker closes it
 * and tells the player where it is.
 */
@OnlyIn(Dist.CLIENT)
public final class TelemetryFile {
    private static final DateTimeFormatter NAME = DateTimeFormatter.ofPattern("yyyy-MM-dd_HH.mm.ss.SSS");

    private static @Nullable Path file;
    private static @Nullable BufferedWriter out;

    private TelemetryFile() {}

    /** One line from the server: kind 0 the header, 1 a data or tail line, 2 the end marker. */
    public static void line(int kind, String line) {
        try {
            if (kind == 0) {
                // A header while a file is still open starts over: the unfinished one is closed as it is.
                close();
                final Path dir = Minecraft.getInstance().gameDirectory.toPath().resolve("telemetry");
                Files.createDirectories(dir);
                file = dir.resolve("telemetry_" + LocalDateTime.now().format(NAME) + ".csv");
                out = Files.newBufferedWriter(file);
            }
            // Lines with no open file (its header was missed) are dropped.
            if (out == null) return;
            if (kind == 2) {
                close();
                tell("Telemetry saved to " + file.toAbsolutePath());
                return;
            }
            out.write(line);
            out.newLine();
        } catch (IOException e) {
            out = null;
            tell("Telemetry could not be written: " + e.getMessage());
        }
    }

    private static void close() throws IOException {
        if (out != null) out.close();
        out = null;
    }

    private static void tell(String message) {
        final Minecraft mc = Minecraft.getInstance();
        if (mc.player != null) mc.player.displayClientMessage(Component.literal(message), false);
    }
}
