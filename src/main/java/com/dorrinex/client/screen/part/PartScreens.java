package com.dorrinex.client.screen.part;

import com.dorrinex.menu.PartKind;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * Client-side state for the part screens: the block position the current part screen was opened
 * at, plus the latest status lines received from the server for it.
 */
@OnlyIn(Dist.CLIENT)
public final class PartScreens {
    private static BlockPos statusPos;
    private static List<Component> statusLines = List.of();

    private PartScreens() {}

    /** Open the screen for a part and arm it to show that part's status. */
    public static void open(BlockPos pos, PartKind kind, boolean canTune) {
        // Arming happens before the screen opens, so the reply to init's request is accepted and
        // the previous part's lines are not shown.
        statusPos = pos;
        statusLines = List.of();
        Minecraft mc = Minecraft.getInstance();
        // The switch covers every PartKind; a new kind needs a case here.
        PartScreen screen = switch (kind) {
            case ENGINE -> new EnginePartScreen(pos, canTune);
            case SUSPENSION -> new SuspensionPartScreen(pos, canTune);
            case STEERING_WHEEL -> new SteeringWheelPartScreen(pos, canTune);
        };
        mc.setScreen(screen);
    }

    public static void status(BlockPos pos, List<Component> lines) {
        // Replies for any other position are dropped; before the first open, statusPos is null, so
        // every reply is dropped.
        if (pos.equals(statusPos)) statusLines = lines;
    }

    static List<Component> statusFor(BlockPos pos) {
        // Other positions get an empty list, so the screen shows its placeholder.
        return pos.equals(statusPos) ? statusLines : List.of();
    }
}
