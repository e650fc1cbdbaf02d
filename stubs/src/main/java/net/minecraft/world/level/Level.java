// Stand-in for Minecraft's Level (host API): only the members the mod calls.
package net.minecraft.world.level;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/** A plain world: blocks and block entities kept in maps, every position loaded, air elsewhere. */
public abstract class Level implements LevelAccessor {
    public final boolean isClientSide;
    private final RegistryAccess registryAccess;
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
    private long gameTime;
    private float rainLevel;

    protected Level(RegistryAccess registryAccess, boolean isClientSide) {
        this.registryAccess = registryAccess;
        this.isClientSide = isClientSide;
    }

    public RegistryAccess registryAccess() {
        return registryAccess;
    }

    /** The server running this level, or null on the client. */
    public @Nullable MinecraftServer getServer() {
        return null;
    }

    public BlockState getBlockState(BlockPos pos) {
        return blocks.getOrDefault(pos, Blocks.AIR.defaultBlockState());
    }

    /** Places a block state; the {@code flags} (update kinds) have no effect here. */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        if (state.isAir()) return blocks.remove(pos) != null;
        return !state.equals(blocks.put(pos.immutable(), state));
    }

    public @Nullable BlockEntity getBlockEntity(BlockPos pos) {
        return blockEntities.get(pos);
    }

    /** Adds a block entity at its own position, replacing (and removing) any previous one. */
    public void setBlockEntity(BlockEntity blockEntity) {
        blockEntity.setLevel(this);
        blockEntity.clearRemoved();
        BlockEntity old = blockEntities.put(blockEntity.getBlockPos(), blockEntity);
        if (old != null && old != blockEntity) old.setRemoved();
    }

    public void removeBlockEntity(BlockPos pos) {
        BlockEntity old = blockEntities.remove(pos);
        if (old != null) old.setRemoved();
    }

    public boolean isLoaded(BlockPos pos) {
        return true;
    }

    /** True when no block stands anywhere above {@code pos} in its column. */
    public boolean canSeeSky(BlockPos pos) {
        for (BlockPos at : blocks.keySet()) {
            if (at.getX() == pos.getX() && at.getZ() == pos.getZ() && at.getY() >= pos.getY()) return false;
        }
        return true;
    }

    public long getGameTime() {
        return gameTime;
    }

    public void setGameTime(long gameTime) {
        this.gameTime = gameTime;
    }

    public float getRainLevel(float partialTick) {
        return rainLevel;
    }

    public void setRainLevel(float rainLevel) {
        this.rainLevel = rainLevel;
    }

    public boolean isRaining() {
        return getRainLevel(1.0F) > 0.2F;
    }
}
