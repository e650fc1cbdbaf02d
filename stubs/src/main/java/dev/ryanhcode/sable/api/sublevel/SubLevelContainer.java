// Stand-in for Sable's SubLevelContainer (host API): a server level's sub-levels and their physics step.
package dev.ryanhcode.sable.api.sublevel;

import dev.ryanhcode.sable.api.block.BlockEntitySubLevelActor;
import dev.ryanhcode.sable.api.event.PhysicsSubstepEvent;
import dev.ryanhcode.sable.api.physics.handle.RigidBodyHandle;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.ryanhcode.sable.sublevel.plot.LevelPlot;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3dc;

public final class SubLevelContainer {
    /** Physics substeps per 0.05 s game tick. */
    public static final int SUBSTEPS = 4;
    /** Plots sit this far out along x and z, one every {@link #PLOT_SPACING} blocks along x. */
    private static final int PLOT_BASE = 20_000_000;
    private static final int PLOT_SPACING = 4 * LevelPlot.RADIUS;
    private static final Map<Level, SubLevelContainer> CONTAINERS = new WeakHashMap<>();

    private final ServerLevel level;
    private final List<ServerSubLevel> subLevels = new ArrayList<>();
    private int plots;

    private SubLevelContainer(ServerLevel level) {
        this.level = level;
    }

    /** The server level's container; null on the client. */
    public static @Nullable SubLevelContainer getContainer(Level level) {
        return level instanceof ServerLevel server ? CONTAINERS.computeIfAbsent(server, l -> new SubLevelContainer(server)) : null;
    }

    public @Nullable SubLevel getSubLevel(UUID id) {
        for (SubLevel subLevel : subLevels) {
            if (subLevel.getUniqueId().equals(id)) return subLevel;
        }
        return null;
    }

    public List<ServerSubLevel> getAllSubLevels() {
        return List.copyOf(subLevels);
    }

    /**
     * Stand-in only: a new sub-level with an empty plot whose origin block's min corner sits at
     * {@code worldPosition}; blocks go in with {@code level.setBlock(getPlot().origin().offset(x, y, z), state, 3)}.
     */
    public ServerSubLevel allocate(Vector3dc worldPosition) {
        BlockPos origin = new BlockPos(PLOT_BASE + plots++ * PLOT_SPACING, 0, PLOT_BASE);
        ServerSubLevel subLevel = new ServerSubLevel(level, new LevelPlot(level, origin), worldPosition);
        subLevels.add(subLevel);
        return subLevel;
    }

    /**
     * One game tick of physics in {@link #SUBSTEPS} substeps. Each: every actor's hook, then
     * {@link PhysicsSubstepEvent.Post}, then every body integrates what was applied.
     */
    public void physicsTick() {
        double dt = 0.05 / SUBSTEPS;
        for (int i = 0; i < SUBSTEPS; i++) {
            for (ServerSubLevel body : getAllSubLevels()) {
                RigidBodyHandle handle = RigidBodyHandle.of(body);
                if (handle == null) continue;
                for (BlockEntitySubLevelActor actor : body.getPlot().getBlockEntityActors()) actor.sable$physicsTick(body, handle, dt);
            }
            NeoForge.EVENT_BUS.post(new PhysicsSubstepEvent.Post(level, dt));
            for (ServerSubLevel body : getAllSubLevels()) body.physicsStep(dt);
        }
    }
}
