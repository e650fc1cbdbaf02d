package com.dorrinex.client.input;

import com.dorrinex.block.entity.SteeringWheelBlockEntity;
import com.dorrinex.network.DriverInputPacket;
import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;

/**
 * The client's side of driving: while the player drives a steering wheel, each client tick reads
 * the wheel's bound code for every control (a key, a mouse button or a gamepad code) and sends
 * the values to the server in one {@link DriverInputPacket}.
 */
@OnlyIn(Dist.CLIENT)
public final class SteeringInputHandler {
    /** The wheel being driven, as the client level holds it; null when not driving. */
    private static @Nullable SteeringWheelBlockEntity wheel;
    /** The controls that read as let go until their code is: set while a screen is open. */
    private static final boolean[] HELD_UNDER_SCREEN = new boolean[SteeringWheelBlockEntity.CONTROLS.length];

    private SteeringInputHandler() {}

    public static boolean isDriving() {
        return wheel != null;
    }

    public static @Nullable BlockPos getActivePos() {
        return wheel == null ? null : wheel.getBlockPos();
    }

    /** Drives the steering wheel at {@code pos}, leaving any other first. */
    public static void startDriving(BlockPos pos) {
        stop();
        final Minecraft minecraft = Minecraft.getInstance();
        wheel = minecraft.level != null && minecraft.level.getBlockEntity(pos) instanceof SteeringWheelBlockEntity w ? w : null;
    }

    /** Stops driving; a wheel still there hears that its controls are let go. */
    public static void stop() {
        if (wheel != null && present()) {
            PacketDistributor.sendToServer(new DriverInputPacket(wheel.getBlockPos(), false,
                    new float[SteeringWheelBlockEntity.CONTROLS.length]));
        }
        wheel = null;
    }

    /**
     * Client tick: sends every control's value, or stops once the player has left the wheel's world
     * or it is gone. While a screen is open the controls read as let go, and a code still held when
     * it closes counts only once it has been let go.
     */
    public static void tick(ClientTickEvent.Post event) {
        if (wheel == null) return;
        if (!present()) {
            stop();
            return;
        }
        final boolean screen = Minecraft.getInstance().screen != null;
        final float[] values = new float[SteeringWheelBlockEntity.CONTROLS.length];
        for (int i = 0; i < values.length; i++) {
            final float value = value(wheel.getKeyCode(i));
            HELD_UNDER_SCREEN[i] = screen || HELD_UNDER_SCREEN[i] && value > 0F;
            values[i] = HELD_UNDER_SCREEN[i] ? 0F : value;
        }
        PacketDistributor.sendToServer(new DriverInputPacket(wheel.getBlockPos(), true, values));
    }

    /** Whether the driven wheel is still the one at its position in the client's level. */
    private static boolean present() {
        final Minecraft minecraft = Minecraft.getInstance();
        return minecraft.level != null && minecraft.level.getBlockEntity(wheel.getBlockPos()) == wheel;
    }

    /** The bound code's value, 0..1; an unbound control (-1) reads 0. */
    private static float value(int code) {
        if (code < 0) return 0F;
        if (GamepadCodes.isGamepadCode(code)) return GamepadInput.value(code);
        if (MouseCodes.isMouseCode(code)) return MouseInput.value(code);
        return InputConstants.isKeyDown(Minecraft.getInstance().getWindow().getWindow(), code) ? 1F : 0F;
    }
}
