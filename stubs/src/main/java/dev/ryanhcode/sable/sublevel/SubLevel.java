// Stand-in for Sable's SubLevel (host API): a moving piece of world whose blocks live in a plot.
package dev.ryanhcode.sable.sublevel;

import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.sublevel.plot.LevelPlot;

import java.util.UUID;

public abstract class SubLevel {
    private final UUID id = UUID.randomUUID();
    private final LevelPlot plot;
    protected final Pose3d pose = new Pose3d();

    protected SubLevel(LevelPlot plot) {
        this.plot = plot;
    }

    public UUID getUniqueId() {
        return id;
    }

    /** Sub-levels are never removed here. */
    public boolean isRemoved() {
        return false;
    }

    public LevelPlot getPlot() {
        return plot;
    }

    /** Where the plot sits in the world now. */
    public Pose3d logicalPose() {
        return pose;
    }
}
