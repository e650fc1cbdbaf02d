// Stand-in for Sable's LevelPlot (host API): the region of a level that holds one sub-level's blocks.
package dev.ryanhcode.sable.sublevel.plot;

import dev.ryanhcode.sable.api.block.BlockEntitySubLevelActor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

/** A cube reaching {@link #RADIUS} blocks from its origin, far from the world's own blocks. */
public final class LevelPlot {
    public static final int RADIUS = 256;
    private final Level level;
    private final BlockPos origin;
    private List<BlockPos> blocks = List.of();
    private int blocksAt = -1;

    public LevelPlot(Level level, BlockPos origin) {
        this.level = level;
        this.origin = origin;
    }

    /** The plot block whose min corner sat at the sub-level's world position when it was made. */
    public BlockPos origin() {
        return origin;
    }

    public boolean contains(BlockPos pos) {
        return Math.abs(pos.getX() - origin.getX()) < RADIUS && Math.abs(pos.getY() - origin.getY()) < RADIUS
                && Math.abs(pos.getZ() - origin.getZ()) < RADIUS;
    }

    /** The live block entities in the plot that are actors. */
    public Collection<BlockEntitySubLevelActor> getBlockEntityActors() {
        List<BlockEntitySubLevelActor> actors = new ArrayList<>();
        for (BlockEntity blockEntity : level.blockEntities()) {
            if (blockEntity instanceof BlockEntitySubLevelActor actor && !blockEntity.isRemoved() && contains(blockEntity.getBlockPos())) {
                actors.add(actor);
            }
        }
        return actors;
    }

    /** The plot's non-air blocks; the same list until a block in the level changes. */
    public List<BlockPos> blocks() {
        if (blocksAt != level.blockChanges()) {
            blocks = level.blockPositions().stream().filter(this::contains).toList();
            blocksAt = level.blockChanges();
        }
        return blocks;
    }
}
