package com.dorrinex.telemetry;

import com.dorrinex.Config;
import com.dorrinex.block.entity.SuspensionBlockEntity;
import com.dorrinex.network.TelemetryLinePacket;
import com.dorrinex.physics.world.Gravity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;

/**
 * One car's in-progress telemetry recording. Samples the car for a fixed
 * duration and sends each line to the recording player. The row and
 * header builders live in {@link TelemetryFormat}; this class drives the
 * timing.
 */
public final class TelemetryLog {

    /**
     * Kept as a UUID and resolved on every send, so a player who has left is skipped rather than
     * held.
     */
    private final UUID recipient;
    private final boolean extra;
    private final int sampleEveryTicks;
    private final long startGameTime;
    private int ticksRemaining;

    private TelemetryLog(UUID recipient, boolean extra, int seconds, int samplesPerSec, long startGameTime) {
        this.recipient = recipient;
        this.extra = extra;
        // 10 s gives 200 ticks. Zero or negative seconds still run exactly one tick, which takes
        // one sample and then completes.
        this.ticksRemaining = seconds * 20;
        // Integer ratio of the 20 Hz server tick.
        this.sampleEveryTicks = Math.max(1, 20 / Math.max(1, Math.min(20, samplesPerSec)));
        this.startGameTime = startGameTime;
    }

    /** Begin recording — emits the header line to the client. */
    public static TelemetryLog start(Level level, ServerPlayer recipient, CarActors car, int seconds,
                                     int samplesPerSec, boolean extra) {
        TelemetryLog log = new TelemetryLog(recipient.getUUID(), extra, seconds, samplesPerSec, level.getGameTime());
        // Kind 0 carries the header, kind 1 data and tail lines, kind 2 the end marker.
        log.send(level, 0, TelemetryFormat.header(car, extra));
        return log;
    }

    public long startGameTime() {
        return startGameTime;
    }

    /** End the recording at the next tick; a final sample (if due) and
     *  the tail sections still go out normally. */
    public void stop() {
        // At 1 tick left, the next tick samples only when the step is 1. It then drops to 0 and
        // sends the tail.
        ticksRemaining = 1;
    }

    /**
     * One server tick of recording. Returns {@code false}
     * once the run is complete and the tail and end marker have been sent.
     */
    public boolean tick(Level level, BlockPos controller, Supplier<CarActors> liveCar,
                        boolean cruiseOn, double cruiseTargetMs, String terrainAssist,
                        DriverInputs in) {
        // Sampling keys on the ticks left, not the ticks elapsed. With a 6-tick step, 200 ticks
        // first samples at 198 left, so the first row can come a couple of ticks after the start.
        if (ticksRemaining % sampleEveryTicks == 0) {
            CarActors car = liveCar.get();
            // A missing car skips the row with no placeholder, so rows can have time gaps.
            if (car != null) {
                send(level, 1, TelemetryFormat.row(level, controller, car, startGameTime,
                    cruiseOn, cruiseTargetMs, extra, in));
            }
        }
        // Decrement after sampling, so the final tick can still sample before the run completes.
        if (--ticksRemaining > 0) return true;

        // Complete: emit the tail sections, then the end marker last.
        for (String line : tail(level, liveCar.get(), terrainAssist)) {
            send(level, 1, line);
        }
        // The empty kind-2 line must come last, after every tail line.
        send(level, 2, "");
        return false;
    }

    /**
     * The tail sections appended after the rows: world and car settings,
     * a per-axle section joining each {@code axle<N>.*} row to the live
     * rig, the effective value of every config option ({@code key,value}
     * per line), then the car's spec dump.
     *
     * @param car the live rig, or null once the car is gone (the car
     *            sections are then omitted).
     */
    public static List<String> tail(Level level, @Nullable CarActors car, String terrainAssist) {
        List<String> out = new ArrayList<>();
        // The blank line separates the data rows from the key,value sections that follow.
        out.add("");
        out.add("config_option,value");
        out.add("world.gravity," + Gravity.of(level));
        out.add("car.terrainAssist," + terrainAssist);
        if (car != null) {
            if (!car.suspensions().isEmpty()) {
                // Car-wide masses are read from the first suspension only.
                SuspensionBlockEntity s = car.suspensions().get(0);
                out.add("car.mass," + s.getCachedCarMass());
                out.add("car.wheelMassScaled," + s.getScaledWheelMass());
                out.add("car.sprungMassPerWheel," + s.getSprungMassPerWheel());
            }

            for (int a = 0; a < car.suspensions().size(); a++) {
                SuspensionBlockEntity axle = car.suspensions().get(a);
                BlockPos at = axle.getBlockPos();
                // N is the list index, the same one used in the s<N> column prefix.
                out.add("axle" + a + ".springPreset,\"" + axle.getSetupName() + "\"");
                // +0.5 moves to the block centre: (10,64,-3) becomes "10.5 64.5 -2.5".
                out.add("axle" + a + ".pos,\"" + (at.getX() + 0.5) + " " + (at.getY() + 0.5)
                    + " " + (at.getZ() + 0.5) + "\"");
                out.add("axle" + a + ".facing,\"" + axle.getFacing()
                    + (axle.isFrontAxle() ? " front" : " rear") + "\"");
                out.add("axle" + a + ".bodyModeOmegaDt," + axle.getBodyModeOmegaDt());
            }
        }

        // Written whether or not the car is still present.
        out.addAll(Config.dumpForLog());

        if (car != null) out.addAll(SpecDump.lines(level.registryAccess(), car));

        return out;
    }

    private void send(Level level, int kind, String line) {
        // A level with no server has no one to send to; the line is dropped.
        if (level.getServer() == null) return;
        ServerPlayer player = level.getServer().getPlayerList().getPlayer(recipient);
        // An offline recipient silently loses the line while the recording continues.
        if (player != null) {
            PacketDistributor.sendToPlayer(player, new TelemetryLinePacket(kind, line));
        }
    }
}
