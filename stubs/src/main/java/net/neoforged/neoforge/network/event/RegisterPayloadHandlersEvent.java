// Stand-in for NeoForge's RegisterPayloadHandlersEvent (host API): only the members the mod calls.
package net.neoforged.neoforge.network.event;

import net.neoforged.bus.api.Event;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/** Fired on the mod bus once, for mods to register their payloads. */
public class RegisterPayloadHandlersEvent extends Event {
    public PayloadRegistrar registrar(String version) {
        return new PayloadRegistrar(version);
    }
}
