/*
 * Builds the button rows for the steering wheel part screen: a link to the keybind editor, a
 * start/stop driving toggle, four driving aid toggles and the wireless button from the parent
 * screen. Button labels are suppliers that read the client-side block entity, so they follow state
 * changes without rebuilding the rows. Clicks either send packets to the server or call the client
 * steering input handler.
 */
package com.dorrinex.client.screen.part;

import com.dorrinex.block.entity.SteeringWheelBlockEntity;
import com.dorrinex.client.input.SteeringInputHandler;
import com.dorrinex.client.widget.Theme;
import com.dorrinex.network.SetCarAidPacket;

import java.util.List;
import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.neoforge.network.PacketDistributor;

@OnlyIn(Dist.CLIENT)
public class SteeringWheelPartScreen extends PartScreen {

    public SteeringWheelPartScreen(BlockPos pos, boolean canTune) {
        super(Component.translatable("container.dorrinex.steering_wheel"), pos, canTune);
    }

    /**
     * True only when this wheel is the one being driven; driving a wheel at another position still
     * shows Start Driving here.
     */
    private boolean driving() {
        return SteeringInputHandler.isDriving() && pos.equals(SteeringInputHandler.getActivePos());
    }

    /**
     * Shows -- while the block entity is absent; the click sends only the aid type, so the server
     * decides the new value.
     */
    private Button aid(SteeringWheelBlockEntity.Aid aid, Function<SteeringWheelBlockEntity, String> label) {
        return new Button(() -> {
            SteeringWheelBlockEntity wheel = blockEntity(SteeringWheelBlockEntity.class);
            return Component.literal(wheel == null ? "--" : label.apply(wheel));
        }, Theme.NEUTRAL, () -> PacketDistributor.sendToServer(new SetCarAidPacket(pos, aid)));
    }

    @Override
    protected List<List<Button>> rows() {
        Button drive = new Button(
                () -> Component.literal(driving() ? "Stop Driving" : "Start Driving"),
                Theme.GO, () -> {
            // Starting closes the screen so input goes to driving, while stopping leaves the
            // screen open.
            if (driving()) {
                SteeringInputHandler.stop();
            } else {
                SteeringInputHandler.startDriving(pos);
                onClose();
            }
        });

        return List.of(
                List.of(new Button(() -> Component.literal("Keybinds"), Theme.ACCENT,
                        () -> minecraft.setScreen(new SteeringKeysScreen(this, pos)))),
                List.of(drive),
                List.of(aid(SteeringWheelBlockEntity.Aid.STEER_ASSIST,
                                w -> "Steer: " + (w.isSteerAssistOff() ? "Off" : "On"))
                                .withTip("Steering Assist: recommended for keyboard users"),
                        aid(SteeringWheelBlockEntity.Aid.DIFF_MODE,
                                w -> "Diff: " + (w.isDiffModeOn() ? "On" : "Off"))
                                .withTip("Diff Mode: toggle between two differential settings to aid drifting"),
                        aid(SteeringWheelBlockEntity.Aid.TRACTION_CONTROL,
                                w -> "TC: " + (w.isTractionControlOn() ? "On" : "Off"))
                                .withTip("Traction Control: recommended for keyboard users")),
                List.of(aid(SteeringWheelBlockEntity.Aid.TERRAIN_ASSIST,
                                w -> "Terrain: " + w.getTerrainAssist().label())
                                .withTip("Terrain Assist: needs a lot of work. It pretends there is fake ramps under the wheels, because realistic suspension and 1 meter tall bumps don't work together")),
                List.of(wireless()));
    }
}
