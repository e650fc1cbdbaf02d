package com.dorrinex.menu;

import com.dorrinex.block.entity.EngineBlockEntity;
import com.dorrinex.block.entity.SteeringWheelBlockEntity;
import com.dorrinex.block.entity.SuspensionBlockEntity;
import com.dorrinex.network.OpenPartScreenPacket;
import com.dorrinex.network.TunePacket;

import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.sublevel.SubLevel;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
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

    /**
     * Whether {@code pos} is loaded and within the player's reach: their interaction range and one
     * block more. A sub-level's blocks stand in its plot, far from where it shows in the world, so
     * the player's eyes are taken into that plot first.
     */
    public static boolean inReach(Player player, BlockPos pos) {
        if (!player.level().isLoaded(pos)) return false;
        final SubLevel body = Sable.HELPER.getContaining(player.level(), pos);
        final Vec3 eye = body == null ? player.getEyePosition() : body.logicalPose().transformPositionInverse(player.getEyePosition());
        final double reach = player.blockInteractionRange() + 1.0;
        return new AABB(pos).distanceToSqr(eye) < reach * reach;
    }

    /** Opens the menu for the engine, suspension or steering wheel block entity at {@code pos} in the player's reach. */
    public static void openWireless(ServerPlayer player, BlockPos pos) {
        if (!inReach(player, pos)) return;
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
