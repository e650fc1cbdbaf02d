/*
 * Engine part screen with three full-width single-button rows: Tune, a rotation direction toggle,
 * and redstone links.
 */
package com.dorrinex.client.screen.part;

import com.dorrinex.block.entity.EngineBlockEntity;
import com.dorrinex.client.widget.Theme;
import com.dorrinex.network.ToggleEngineDirectionPacket;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.neoforge.network.PacketDistributor;

/** Engine block UI: tuning, rotation direction toggle and redstone links. */
@OnlyIn(Dist.CLIENT)
public class EnginePartScreen extends PartScreen {
    public EnginePartScreen(BlockPos pos, boolean canTune) {
        super(Component.translatable("container.dorrinex.engine"), pos, canTune);
    }

    @Override
    protected List<List<Button>> rows() {
        Button rotation = new Button(() -> {
            EngineBlockEntity eng = blockEntity(EngineBlockEntity.class);
            // The label supplier reads the client-side block entity every time it is called. It
            // shows 1 when the entity is missing; any positive direction shows "1", and zero or
            // negative shows "-1".
            int dir = eng != null ? eng.getRotationDirection() : 1;
            return Component.literal("Rotation: " + (dir > 0 ? "1" : "-1"));
        }, Theme.NEUTRAL, () -> PacketDistributor.sendToServer(new ToggleEngineDirectionPacket(pos)));
        return List.of(List.of(tune()), List.of(rotation), List.of(wireless()));
    }
}
