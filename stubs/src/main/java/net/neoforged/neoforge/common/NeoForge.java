// Stand-in for NeoForge's NeoForge class (host API): the game event bus.
package net.neoforged.neoforge.common;

import net.neoforged.bus.EventBus;
import net.neoforged.bus.api.IEventBus;

public final class NeoForge {
    /** Game events (tag reloads, ...), as opposed to each mod's own start-up bus. */
    public static final IEventBus EVENT_BUS = new EventBus();

    private NeoForge() {
    }
}
