// Stand-in for Minecraft's DeltaTracker (host API): the frame's partial tick, which the mod never reads.
package net.minecraft.client;

public interface DeltaTracker {
    DeltaTracker ZERO = new DeltaTracker() {
    };
}
