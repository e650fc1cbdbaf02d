// Stand-in for NeoForge's TagsUpdatedEvent (host API): fired after tags are (re)bound.
package net.neoforged.neoforge.event;

import net.neoforged.bus.api.Event;

public class TagsUpdatedEvent extends Event {
}
