// Stand-in for Minecraft's ServerLevel (host API): only the members the mod calls.
package net.minecraft.server.level;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final Set<Long> forcedChunks = new LinkedHashSet<>();
    private @Nullable ClientLevel client;

    public ServerLevel(MinecraftServer server) {
        super(server.registryAccess(), false);
        this.server = server;
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    /** One game tick of the level: game time + 1, then every block entity ticker. */
    public void tick() {
        setGameTime(getGameTime() + 1);
        tickBlockEntities();
    }

    /** Copies the block to the connected client, then the block entity's update tag into the client's block entity. */
    @Override
    /** The block goes to the client; its block entity's data only through {@link BlockEntity#getUpdatePacket}. */
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
        if (client == null) return;
        client.setBlock(pos, getBlockState(pos), 0);
        BlockEntity blockEntity = getBlockEntity(pos);
        BlockEntity mirror = client.getBlockEntity(pos);
        ClientboundBlockEntityDataPacket packet = blockEntity == null ? null : blockEntity.getUpdatePacket();
        if (packet != null && mirror != null) mirror.handleUpdateTag(packet.getTag(), registryAccess());
    }

    /** Stand-in only: the integrated client's copy of this level; it receives every block this level has. */
    public void connectClient(ClientLevel client) {
        this.client = client;
        client.setGameTime(getGameTime());
        // As a chunk load: every block, with each block entity's full update tag.
        for (BlockPos pos : Set.copyOf(blockPositions())) {
            client.setBlock(pos, getBlockState(pos), 0);
            BlockEntity blockEntity = getBlockEntity(pos);
            BlockEntity mirror = client.getBlockEntity(pos);
            if (blockEntity != null && mirror != null) mirror.handleUpdateTag(blockEntity.getUpdateTag(registryAccess()).copy(), registryAccess());
        }
    }

    public @Nullable ClientLevel getClient() {
        return client;
    }

    /** Stand-in only: flat ground, a square of {@code state} blocks at height {@code y} reaching {@code radius} from x = z = 0. */
    public void fillGround(BlockState state, int y, int radius) {
        for (int x = -radius; x <= radius; x++) {
            for (int z = -radius; z <= radius; z++) setBlock(new BlockPos(x, y, z), state, 3);
        }
    }

    /** Adds or removes a forced chunk; returns whether the set changed. */
    public boolean setChunkForced(int chunkX, int chunkZ, boolean add) {
        long packed = ChunkPos.asLong(chunkX, chunkZ);
        return add ? forcedChunks.add(packed) : forcedChunks.remove(packed);
    }

    /** The packed ({@link ChunkPos#asLong}) forced chunks. */
    public Set<Long> getForcedChunks() {
        return Collections.unmodifiableSet(forcedChunks);
    }
}
