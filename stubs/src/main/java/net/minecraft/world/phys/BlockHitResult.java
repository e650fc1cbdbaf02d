// Stand-in for Minecraft's BlockHitResult (host API): a ray cast's hit on a block face, or its miss.
package net.minecraft.world.phys;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

public class BlockHitResult extends HitResult {
    private final Direction direction;
    private final BlockPos blockPos;
    private final boolean miss;

    public BlockHitResult(Vec3 location, Direction direction, BlockPos blockPos) {
        this(false, location, direction, blockPos);
    }

    private BlockHitResult(boolean miss, Vec3 location, Direction direction, BlockPos blockPos) {
        super(location);
        this.miss = miss;
        this.direction = direction;
        this.blockPos = blockPos;
    }

    public static BlockHitResult miss(Vec3 location, Direction direction, BlockPos blockPos) {
        return new BlockHitResult(true, location, direction, blockPos);
    }

    public Type getType() {
        return miss ? Type.MISS : Type.BLOCK;
    }

    public BlockPos getBlockPos() {
        return blockPos;
    }

    /** The face that was hit. */
    public Direction getDirection() {
        return direction;
    }
}
