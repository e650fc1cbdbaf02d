package com.dorrinex.menu;

import com.dorrinex.block.entity.EngineBlockEntity;
import com.dorrinex.block.entity.SteeringWheelBlockEntity;
import com.dorrinex.block.entity.SuspensionBlockEntity;
import com.dorrinex.network.OpenPartScreenPacket;
import com.dorrinex.network.TunePacket;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.network.PacketDistributor;

/** Server-side opening of the part screens and menus. */
public final class PartMenus {
    private PartMenus() {}

    /** Tells the client to open the part screen for a panel block entity; returns whether one was found. */
    public static boolean openPartScreen(ServerPlayer player, BlockPos pos) {
        if (!(player.level().getBlockEntity(pos) instanceof PartPanel panel)) return false;
        PacketDistributor.sendToPlayer(player, new OpenPartScreenPacket(pos, panel.partKind(),
                TunePacket.mayTune(player)));
        return true;
    }

    /** Opens the menu for the engine, suspension or steering wheel block entity at {@code pos}. */
    public static void openWireless(ServerPlayer player, BlockPos pos) {
        boolean canTune = TunePacket.mayTune(player);
        BlockEntity be = player.level().getBlockEntity(pos);
        var title = Component.translatable("container.dorrinex.wireless");
        if (be instanceof EngineBlockEntity engine)
            player.openMenu(new SimpleMenuProvider((id, inv, p) -> new EngineMenu(id, inv, engine), title), (b) -> {
                b.writeBlockPos(pos);
                b.writeBoolean(canTune);
            });
        else if (be instanceof SuspensionBlockEntity spring)
            player.openMenu(new SimpleMenuProvider((id, inv, p) -> new SuspensionMenu(id, inv, spring), title), (b) -> {
                b.writeBlockPos(pos);
                b.writeBoolean(canTune);
            });
        else if (be instanceof SteeringWheelBlockEntity panel)
            player.openMenu(new SimpleMenuProvider((id, inv, p) -> new SteeringWheelMenu(id, inv, panel), title), pos);
    }
}
