// Stand-in for Minecraft's PlayerList (host API): only the members the mod calls.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

import org.jetbrains.annotations.Nullable;

/** The players online, and which of them are operators. */
public class PlayerList {
    private final List<ServerPlayer> players = new ArrayList<>();
    private final Set<UUID> ops = new HashSet<>();

    public void placeNewPlayer(ServerPlayer player) {
        players.add(player);
    }

    /** Stand-in only: the player leaves the server. */
    public void remove(ServerPlayer player) {
        players.remove(player);
    }

    public List<ServerPlayer> getPlayers() {
        return players;
    }

    public @Nullable ServerPlayer getPlayer(UUID id) {
        for (ServerPlayer player : players) {
            if (player.getUUID().equals(id)) return player;
        }
        return null;
    }

    public void op(ServerPlayer player) {
        ops.add(player.getUUID());
    }

    public boolean isOp(UUID id) {
        return ops.contains(id);
    }
}
