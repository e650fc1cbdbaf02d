// Stand-in for NeoForge's IEventBus (host API): only the members the mod and the stand-in host call.
package net.neoforged.bus.api;

import java.util.function.Consumer;

/** Listeners by event type; a posted event goes to every listener of its type or a supertype, in order. */
public interface IEventBus {
    <T extends Event> void addListener(Class<T> eventType, Consumer<T> listener);

    <T extends Event> T post(T event);
}
