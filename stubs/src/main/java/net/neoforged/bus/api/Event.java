// Stand-in for NeoForge's Event (host API): the base of posted events.
package net.neoforged.bus.api;

public abstract class Event {
}
