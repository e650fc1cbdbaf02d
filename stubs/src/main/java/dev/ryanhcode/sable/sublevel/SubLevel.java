// Stand-in for Sable's SubLevel (host API): a moving piece of world whose blocks live in a plot.
package dev.ryanhcode.sable.sublevel;

import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.sublevel.plot.LevelPlot;

import java.util.UUID;

import net.minecraft.world.level.Level;

public abstract class SubLevel {
    private final UUID id = UUID.randomUUID();
    private final LevelPlot plot;
    protected final Pose3d pose = new Pose3d();
    private boolean removed;

    protected SubLevel(LevelPlot plot) {
        this.plot = plot;
    }

    public UUID getUniqueId() {
        return id;
    }

    public boolean isRemoved() {
        return removed;
    }

    /** Stand-in only: called by the container when the sub-level goes. */
    public void markRemoved() {
        removed = true;
    }

    public abstract Level getLevel();

    public LevelPlot getPlot() {
        return plot;
    }

    /** Where the plot sits in the world now. */
    public Pose3d logicalPose() {
        return pose;
    }
}
