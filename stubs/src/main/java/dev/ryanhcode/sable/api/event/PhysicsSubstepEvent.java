// Stand-in for Sable's PhysicsSubstepEvent (host API): posted on the NeoForge bus around each physics substep.
package dev.ryanhcode.sable.api.event;

import net.minecraft.server.level.ServerLevel;
import net.neoforged.bus.api.Event;

public abstract class PhysicsSubstepEvent extends Event {
    private final ServerLevel level;
    private final double timeStep;

    protected PhysicsSubstepEvent(ServerLevel level, double timeStep) {
        this.level = level;
        this.timeStep = timeStep;
    }

    public ServerLevel getLevel() {
        return level;
    }

    /** The substep's length, seconds. */
    public double getTimeStep() {
        return timeStep;
    }

    /** After the actors' hooks and before the bodies integrate the substep's forces. */
    public static class Post extends PhysicsSubstepEvent {
        public Post(ServerLevel level, double timeStep) {
            super(level, timeStep);
        }
    }
}
