/*
 * Registers a `/dorrinex telemetry` command tree whose handlers act on the one steering wheel the
 * calling player drives. Both handlers find that wheel with `drivenWheel`, which scans every
 * sub-level of the player's level. `start` attaches a new `TelemetryLog` to the wheel through
 * `record` and refuses while `telemetry()` is non-null. `stop` ends the attached log. Each handler
 * returns 1 on success or 0 from `fail`.
 */
package com.dorrinex.telemetry;

import com.dorrinex.block.entity.SteeringWheelBlockEntity;
import com.mojang.brigadier.Command;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.api.block.BlockEntitySubLevelActor;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.sublevel.SubLevel;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

import org.jetbrains.annotations.Nullable;

/**
 * {@code /dorrinex telemetry <seconds> <samplesPerSecond> <extra>} records the car the player is
 * driving ({@link TelemetryLog#start}); {@code /dorrinex telemetry stop} ends the recording early.
 */
public final class TelemetryCommand {
    private TelemetryCommand() {}

    public static void register(final RegisterCommandsEvent event) {
        // `stop` and the numeric argument are siblings under `telemetry`, so `stop` is not an
        // integer and never matches `seconds`. `seconds` must be at least 1 and `samplesPerSecond`
        // 1 to 20, so `start` runs only with values in those ranges.
        event.getDispatcher().register(Commands.literal("dorrinex").then(Commands.literal("telemetry")
                .then(Commands.literal("stop").executes(TelemetryCommand::stop))
                .then(Commands.argument("seconds", IntegerArgumentType.integer(1))
                        .then(Commands.argument("samplesPerSecond", IntegerArgumentType.integer(1, 20))
                                .then(Commands.argument("extra", BoolArgumentType.bool())
                                        .executes(TelemetryCommand::start))))));
    }

    private static int start(final CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        final ServerLevel level = context.getSource().getLevel();
        // A source that is not a player, such as the server console, makes this throw a
        // `CommandSyntaxException` and no wheel is looked up.
        final ServerPlayer player = context.getSource().getPlayerOrException();
        final SteeringWheelBlockEntity wheel = drivenWheel(level, player);
        if (wheel == null) return fail(context, "You are not driving a car");
        // One recording per wheel: a second start is refused rather than cutting the first short.
        if (wheel.telemetry() != null) return fail(context, "Already recording; /dorrinex telemetry stop ends it");
        final int seconds = IntegerArgumentType.getInteger(context, "seconds");
        final int samples = IntegerArgumentType.getInteger(context, "samplesPerSecond");
        // The log is built from the level, the player, the car actors of whatever
        // `Sable.HELPER.getContaining` reports for the wheel, and the three arguments. The wheel
        // then holds it, which is what later makes `telemetry()` non-null.
        wheel.record(TelemetryLog.start(level, player, CarActors.of(level, Sable.HELPER.getContaining(wheel)),
                seconds, samples, BoolArgumentType.getBool(context, "extra")));
        context.getSource().sendSuccess(() -> Component.literal(
                "Recording telemetry for " + seconds + " s at " + samples + " samples/s"), false);
        return Command.SINGLE_SUCCESS;
    }

    private static int stop(final CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        final SteeringWheelBlockEntity wheel = drivenWheel(context.getSource().getLevel(), context.getSource().getPlayerOrException());
        // The null check on the wheel comes first, so the `telemetry()` call after `||` only runs
        // on a found wheel.
        if (wheel == null || wheel.telemetry() == null) return fail(context, "No telemetry is recording");
        // The log stays attached to the wheel here; this command only calls its `stop`.
        wheel.telemetry().stop();
        context.getSource().sendSuccess(() -> Component.literal("Telemetry stops"), false);
        return Command.SINGLE_SUCCESS;
    }

    private static int fail(final CommandContext<CommandSourceStack> context, final String message) {
        context.getSource().sendFailure(Component.literal(message));
        // Brigadier counts a result of 0 as a failed command, so a refusal reports no success.
        return 0;
    }

    /** The steering wheel on a sub-level of {@code level} that {@code player} drives, or null. */
    private static @Nullable SteeringWheelBlockEntity drivenWheel(final ServerLevel level, final ServerPlayer player) {
        final SubLevelContainer container = SubLevelContainer.getContainer(level);
        // A level with no sub-level container has no cars, so nobody can be driving.
        if (container == null) return null;
        for (final SubLevel body : container.getAllSubLevels()) {
            for (final BlockEntitySubLevelActor actor : body.getPlot().getBlockEntityActors()) {
                // The pattern skips every other actor type, and removed wheels that are still
                // listed are passed over. The UUID comparison runs on the player's UUID, so a
                // wheel with no driver just fails to match. The first match is returned.
                if (actor instanceof final SteeringWheelBlockEntity wheel && !wheel.isRemoved()
                        && player.getUUID().equals(wheel.getDriver())) return wheel;
            }
        }
        return null;
    }
}
