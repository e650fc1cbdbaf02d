// Stand-in for NeoForge's PacketDistributor (host API): only the members the mod calls.
package net.neoforged.neoforge.network;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

import org.jetbrains.annotations.Nullable;

/**
 * Sends payloads between the one integrated client and its server. Each payload is written with its
 * registered codec, read back, and only then handled.
 */
public final class PacketDistributor {
    private PacketDistributor() {}

    @Nullable private static Player client;
    @Nullable private static ServerPlayer server;

    /** Stand-in only: the host tells which client player is connected as which server player (null to disconnect). */
    public static void connect(@Nullable Player clientPlayer, @Nullable ServerPlayer serverPlayer) {
        client = clientPlayer;
        server = serverPlayer;
    }

    /** Stand-in only: the client player connected as {@code player}, or null when it is not the connected one. */
    public static @Nullable Player clientOf(ServerPlayer player) {
        return player == server ? client : null;
    }

    /** From the client: handled on the server with the connected server player. */
    public static void sendToServer(CustomPacketPayload payload) {
        if (server == null) throw new IllegalStateException("Cannot send " + payload.type().id() + ": not connected");
        NetworkRegistry.deliver(payload, true, server);
    }

    /** From the server: handled on the client with the local player; dropped if that player is not connected. */
    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        if (player == server && client != null) NetworkRegistry.deliver(payload, false, client);
    }
}
