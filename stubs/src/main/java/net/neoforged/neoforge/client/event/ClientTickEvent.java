// Stand-in for NeoForge's ClientTickEvent (host API): only the members the mod calls.
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

/** Fired on the game bus once per client tick. */
public abstract class ClientTickEvent extends Event {
    /** After the client's tick work (screen included). */
    public static class Post extends ClientTickEvent {
    }
}
