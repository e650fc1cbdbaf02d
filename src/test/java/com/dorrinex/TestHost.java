package com.dorrinex;

import net.minecraft.client.Minecraft;
import net.minecraft.core.RegistryAccess;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.neoforged.fml.ModLoader;

/** The host's part for tests: the mod loaded once with its shipped data, a server, and a connected player. */
public final class TestHost {
    private static RegistryAccess registries;

    private TestHost() {
    }

    /** Loads the mod (once per run) and the datapack registries and tags it ships. */
    public static synchronized RegistryAccess registries() {
        if (registries == null) {
            ModLoader.load(DorriNex.class);
            registries = ModLoader.loadData();
        }
        return registries;
    }

    /** The overworld of a fresh server running the shipped data. */
    public static ServerLevel level() {
        return new MinecraftServer(registries()).overworld();
    }

    /** A player joining {@code level}'s server from the client, with no screen open. */
    public static ServerPlayer join(ServerLevel level) {
        Minecraft.getInstance().setScreen(null);
        return level.getServer().connectLocalPlayer();
    }

    /** Copies the player's hands to the client, as the host's inventory sync does after a change. */
    public static void syncHands(ServerPlayer player) {
        for (InteractionHand hand : InteractionHand.values()) {
            Minecraft.getInstance().player.setItemInHand(hand, player.getItemInHand(hand).copy());
        }
    }
}
