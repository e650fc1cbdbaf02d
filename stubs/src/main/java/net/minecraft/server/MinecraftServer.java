// Stand-in for Minecraft's MinecraftServer (host API): only the members the mod calls.
package net.minecraft.server;

import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.Commands;
import net.minecraft.core.RegistryAccess;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/** The integrated server: one overworld, its players, and the one client that mirrors it. */
public class MinecraftServer {
    private final RegistryAccess registryAccess;
    private final PlayerList playerList = new PlayerList();
    private final ServerLevel overworld;
    private final Commands commands = new Commands();

    /** Also builds the server's commands, firing {@link RegisterCommandsEvent} on the game bus. */
    public MinecraftServer(RegistryAccess registryAccess) {
        this.registryAccess = registryAccess;
        this.overworld = new ServerLevel(this);
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(commands.getDispatcher()));
    }

    public Commands getCommands() {
        return commands;
    }

    public RegistryAccess registryAccess() {
        return registryAccess;
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public ServerLevel overworld() {
        return overworld;
    }

    /**
     * One game tick: the overworld's game time and block entity tickers, then Sable's physics
     * step for the tick, then the integrated client's game time and client tickers, and, while
     * the one client shows this server's world, its client tick.
     */
    public void tickServer() {
        overworld.tick();
        SubLevelContainer sable = SubLevelContainer.getContainer(overworld);
        if (sable != null) sable.physicsTick();
        ClientLevel client = overworld.getClient();
        if (client != null) {
            client.setGameTime(overworld.getGameTime());
            client.tickBlockEntities();
            if (Minecraft.getInstance().level == client) Minecraft.getInstance().tick();
        }
    }

    /**
     * Stand-in only: joins the one client ({@link Minecraft#getInstance()}) as a new player: a
     * ServerPlayer in the overworld, a ClientLevel mirroring the overworld with a LocalPlayer in
     * it, and the connection between the two players.
     */
    public ServerPlayer connectLocalPlayer() {
        ClientLevel client = new ClientLevel(registryAccess);
        overworld.connectClient(client);
        ServerPlayer player = new ServerPlayer(this, overworld);
        playerList.placeNewPlayer(player);
        Minecraft minecraft = Minecraft.getInstance();
        minecraft.level = client;
        minecraft.player = new LocalPlayer(client);
        PacketDistributor.connect(minecraft.player, player);
        return player;
    }
}
