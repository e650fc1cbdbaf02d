// Stand-in for NeoForge's EventBus (host internals): the IEventBus the host builds.
package net.neoforged.bus;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;

public final class EventBus implements IEventBus {
    private record Listener<T extends Event>(Class<T> type, Consumer<T> consumer) {
        void accept(Event event) {
            if (type.isInstance(event)) consumer.accept(type.cast(event));
        }
    }

    private final List<Listener<?>> listeners = new ArrayList<>();

    @Override
    public synchronized <T extends Event> void addListener(Class<T> eventType, Consumer<T> listener) {
        listeners.add(new Listener<>(eventType, listener));
    }

    @Override
    public <T extends Event> T post(T event) {
        List<Listener<?>> now;
        synchronized (this) {
            now = List.copyOf(listeners);
        }
        // Listeners run in the order added, with no priorities or cancellation as NeoForge's bus
        // has.
        for (Listener<?> listener : now) listener.accept(event);
        return event;
    }
}
