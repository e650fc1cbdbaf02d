/*
 * Builds the suspension part screen's rows: a tune button, steering and driven toggles, a
 * front/rear end toggle and the wireless button. Each label is read from the client-side block
 * entity, and each click sends a ToggleAxlePacket.
 */
package com.dorrinex.client.screen.part;

import com.dorrinex.block.entity.SuspensionBlockEntity;
import com.dorrinex.client.widget.Theme;
import com.dorrinex.network.ToggleAxlePacket;

import java.util.List;
import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.neoforge.network.PacketDistributor;

@OnlyIn(Dist.CLIENT)
public class SuspensionPartScreen extends PartScreen {

    public SuspensionPartScreen(BlockPos pos, boolean canTune) {
        super(Component.translatable("container.dorrinex.suspension"), pos, canTune);
    }

    /**
     * The integer setting is sent as-is in a ToggleAxlePacket; the label shows -- while the block
     * entity is missing.
     */
    private Button toggle(int setting, Function<SuspensionBlockEntity, String> label, boolean enabled) {
        return new Button(() -> {
            SuspensionBlockEntity axle = blockEntity(SuspensionBlockEntity.class);
            return Component.literal(axle == null ? "--" : label.apply(axle));
        }, Theme.NEUTRAL, () -> PacketDistributor.sendToServer(new ToggleAxlePacket(pos, setting)), enabled);
    }

    @Override
    protected List<List<Button>> rows() {
        return List.of(
                List.of(tune()),
                List.of(
                        toggle(1, a -> "Steering: " + yes(a.isSteered()), true),
                        toggle(2, a -> "Driven: " + yes(a.isDriven()), canTune)),
                List.of(toggle(0, a -> "End: " + (a.isFrontAxle() ? "Front" : "Rear"), true)),
                List.of(wireless()));
    }

    private static String yes(boolean on) {
        return on ? "True" : "False";
    }
}
