// Stand-in for Minecraft's MinecraftServer (host API): only the members the mod calls.
package net.minecraft.server;

import net.minecraft.core.RegistryAccess;
import net.minecraft.server.players.PlayerList;

public class MinecraftServer {
    private final RegistryAccess registryAccess;
    private final PlayerList playerList = new PlayerList();

    public MinecraftServer(RegistryAccess registryAccess) {
        this.registryAccess = registryAccess;
    }

    public RegistryAccess registryAccess() {
        return registryAccess;
    }

    public PlayerList getPlayerList() {
        return playerList;
    }
}
