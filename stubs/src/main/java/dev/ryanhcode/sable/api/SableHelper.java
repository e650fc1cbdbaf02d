// Stand-in for Sable's helper (host API): which sub-level holds a position, and how fast that point moves.
package dev.ryanhcode.sable.api;

import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3d;

public class SableHelper {

    public @Nullable SubLevel getContaining(BlockEntity blockEntity) {
        return blockEntity.getLevel() == null ? null : getContaining(blockEntity.getLevel(), blockEntity.getBlockPos());
    }

    /** The live sub-level whose plot holds {@code pos}; null outside every plot and on the client. */
    public @Nullable SubLevel getContaining(Level level, BlockPos pos) {
        SubLevelContainer container = SubLevelContainer.getContainer(level);
        if (container == null) return null;
        for (SubLevel subLevel : container.getAllSubLevels()) {
            if (subLevel.getPlot().contains(pos)) return subLevel;
        }
        return null;
    }

    /** World-frame velocity of the point at plot position {@code pos}, rotation included; zero outside every sub-level. */
    public Vec3 getVelocity(Level level, Vec3 pos) {
        BlockPos at = new BlockPos((int) Math.floor(pos.x), (int) Math.floor(pos.y), (int) Math.floor(pos.z));
        if (!(getContaining(level, at) instanceof ServerSubLevel body)) return Vec3.ZERO;
        Vector3d arm = body.logicalPose().transformNormal(new Vector3d(pos.x, pos.y, pos.z).sub(body.logicalPose().rotationPoint()));
        Vector3d v = new Vector3d(body.latestAngularVelocity).cross(arm).add(body.latestLinearVelocity);
        return new Vec3(v.x, v.y, v.z);
    }
}
