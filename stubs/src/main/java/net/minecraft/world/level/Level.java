// Stand-in for Minecraft's Level (host API): only the members the mod calls.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * A plain world: blocks and block entities kept in maps, every position loaded, air elsewhere.
 * Every block but air is a full solid cube.
 */
public abstract class Level implements LevelAccessor {
    public final boolean isClientSide;
    private final RegistryAccess registryAccess;
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();
    private final Map<BlockPos, Runnable> tickers = new LinkedHashMap<>();
    private long gameTime;
    private float rainLevel;
    private int blockChanges;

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

    /**
     * Places a block state. A replaced block gets {@code onRemove} (on the server) and loses its
     * block entity; a new entity block gets its block entity. Flag 2 sends the change to clients.
     */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        BlockPos at = pos.immutable();
        BlockState old = getBlockState(at);
        if (old == state) return false;
        if (state.isAir()) blocks.remove(at);
        else blocks.put(at, state);
        blockChanges++;
        if (!isClientSide) old.onRemove(this, at, state, false);
        if (old.getBlock() == state.getBlock()) {
            if (getBlockEntity(at) != null) getBlockEntity(at).setBlockState(state);
        } else {
            removeBlockEntity(at);
            if (state.getBlock() instanceof EntityBlock entityBlock) {
                BlockEntity blockEntity = entityBlock.newBlockEntity(at, state);
                if (blockEntity != null) setBlockEntity(blockEntity);
            }
        }
        if ((flags & 2) != 0) sendBlockUpdated(at, old, state, flags);
        return true;
    }

    public @Nullable BlockEntity getBlockEntity(BlockPos pos) {
        return blockEntities.get(pos);
    }

    /** Adds a block entity at its own position, replacing (and removing) any previous one, and starts its ticker. */
    @SuppressWarnings("unchecked")
    public void setBlockEntity(BlockEntity blockEntity) {
        BlockPos pos = blockEntity.getBlockPos();
        blockEntity.setLevel(this);
        blockEntity.clearRemoved();
        BlockEntity old = blockEntities.put(pos, blockEntity);
        if (old != null && old != blockEntity) old.setRemoved();
        BlockEntityTicker<BlockEntity> ticker = blockEntity.getBlockState().getBlock() instanceof EntityBlock entityBlock
                ? entityBlock.getTicker(this, blockEntity.getBlockState(), (BlockEntityType<BlockEntity>) blockEntity.getType())
                : null;
        if (ticker == null) tickers.remove(pos);
        else tickers.put(pos, () -> {
            if (!blockEntity.isRemoved()) ticker.tick(this, pos, getBlockState(pos), blockEntity);
        });
        blockEntity.onLoad();
    }

    public void removeBlockEntity(BlockPos pos) {
        tickers.remove(pos);
        BlockEntity old = blockEntities.remove(pos);
        if (old != null) old.setRemoved();
    }

    /** Runs every block entity ticker once; one whose block entity was removed meanwhile is skipped. */
    public void tickBlockEntities() {
        for (Runnable ticker : new ArrayList<>(tickers.values())) ticker.run();
    }

    /** Sends a block (and its block entity's update tag) to the clients; a level with no clients does nothing. */
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
    }

    /** Stand-in only: the positions of every non-air block. */
    public Set<BlockPos> blockPositions() {
        return Collections.unmodifiableSet(blocks.keySet());
    }

    /** Stand-in only: every block entity in the level. */
    public Collection<BlockEntity> blockEntities() {
        return Collections.unmodifiableCollection(blockEntities.values());
    }

    /** Stand-in only: counts block changes, so derived data knows when to recompute. */
    public int blockChanges() {
        return blockChanges;
    }

    /** A voxel walk from the context's start to its end: the first face entered of a non-air block. */
    public BlockHitResult clip(ClipContext context) {
        Vec3 from = context.getFrom();
        Vec3 to = context.getTo();
        double dx = to.x - from.x, dy = to.y - from.y, dz = to.z - from.z;
        int x = (int) Math.floor(from.x), y = (int) Math.floor(from.y), z = (int) Math.floor(from.z);
        int sx = (int) Math.signum(dx), sy = (int) Math.signum(dy), sz = (int) Math.signum(dz);
        double tx = boundary(from.x, x, sx, dx), ty = boundary(from.y, y, sy, dy), tz = boundary(from.z, z, sz, dz);
        double t = 0.0;
        Direction face = null;
        while (t <= 1.0) {
            BlockPos pos = new BlockPos(x, y, z);
            if (!getBlockState(pos).isAir()) {
                Vec3 hit = new Vec3(from.x + dx * t, from.y + dy * t, from.z + dz * t);
                return new BlockHitResult(hit, face == null ? facing(dx, dy, dz) : face, pos);
            }
            if (tx <= ty && tx <= tz) {
                t = tx; x += sx; tx += 1.0 / Math.abs(dx); face = sx > 0 ? Direction.WEST : Direction.EAST;
            } else if (ty <= tz) {
                t = ty; y += sy; ty += 1.0 / Math.abs(dy); face = sy > 0 ? Direction.DOWN : Direction.UP;
            } else {
                t = tz; z += sz; tz += 1.0 / Math.abs(dz); face = sz > 0 ? Direction.NORTH : Direction.SOUTH;
            }
        }
        return BlockHitResult.miss(to, facing(dx, dy, dz),
                new BlockPos((int) Math.floor(to.x), (int) Math.floor(to.y), (int) Math.floor(to.z)));
    }

    /** The ray fraction at which a coordinate first crosses a block boundary (infinite if it never moves). */
    private static double boundary(double start, int cell, int step, double delta) {
        return step == 0 ? Double.POSITIVE_INFINITY : ((step > 0 ? cell + 1 : cell) - start) / delta;
    }

    /** The face a ray along (dx, dy, dz) enters a block through, by its main axis. */
    private static Direction facing(double dx, double dy, double dz) {
        double ax = Math.abs(dx), ay = Math.abs(dy), az = Math.abs(dz);
        if (ay >= ax && ay >= az) return dy > 0 ? Direction.DOWN : Direction.UP;
        if (ax >= az) return dx > 0 ? Direction.WEST : Direction.EAST;
        return dz > 0 ? Direction.NORTH : Direction.SOUTH;
    }

    /**
     * Stand-in only: {@code player} uses the block at {@code pos} with {@code hand}, aiming at its top,
     * as the host does on a right click: first with the held item, then, if that passes, empty-handed.
     */
    public InteractionResult useBlock(Player player, InteractionHand hand, BlockPos pos) {
        BlockState state = getBlockState(pos);
        BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos);
        ItemInteractionResult result = state.useItemOn(player.getItemInHand(hand), this, player, hand, hit);
        if (result == ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION && hand == InteractionHand.MAIN_HAND) {
            return state.useWithoutItem(this, player, hit);
        }
        return result.result();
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
