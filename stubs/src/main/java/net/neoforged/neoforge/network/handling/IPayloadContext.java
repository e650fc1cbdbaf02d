// Stand-in for NeoForge's IPayloadContext (host API): only the members the mod calls.
package net.neoforged.neoforge.network.handling;

import java.util.concurrent.CompletableFuture;

import net.minecraft.world.entity.player.Player;

/** What a payload handler knows of its delivery. */
public interface IPayloadContext {
    /** The sender on the server, the local player on the client. */
    Player player();

    /** Runs the task on the game thread; the stand-in host has one thread, so it runs at once. */
    CompletableFuture<Void> enqueueWork(Runnable task);
}
