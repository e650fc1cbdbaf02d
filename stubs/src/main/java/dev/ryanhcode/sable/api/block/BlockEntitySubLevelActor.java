// Stand-in for Sable's BlockEntitySubLevelActor (host API): a block entity that acts on the sub-level it sits on.
package dev.ryanhcode.sable.api.block;

import dev.ryanhcode.sable.api.physics.handle.RigidBodyHandle;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;

public interface BlockEntitySubLevelActor {

    /** Called once per physics substep for every actor in a sub-level's plot, before the step integrates. */
    default void sable$physicsTick(ServerSubLevel subLevel, RigidBodyHandle handle, double timeStep) {
    }
}
