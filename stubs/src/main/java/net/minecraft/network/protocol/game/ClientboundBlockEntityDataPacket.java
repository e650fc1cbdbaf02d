// Stand-in for Minecraft's ClientboundBlockEntityDataPacket (host API): only the members the mod calls.
package net.minecraft.network.protocol.game;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.entity.BlockEntity;

/** A block entity's update tag on its way to the client. */
public final class ClientboundBlockEntityDataPacket {
    private final BlockPos pos;
    private final CompoundTag tag;

    private ClientboundBlockEntityDataPacket(BlockPos pos, CompoundTag tag) {
        this.pos = pos;
        this.tag = tag;
    }

    public static ClientboundBlockEntityDataPacket create(BlockEntity blockEntity) {
        return new ClientboundBlockEntityDataPacket(blockEntity.getBlockPos(),
                blockEntity.getUpdateTag(blockEntity.getLevel().registryAccess()).copy());
    }

    public BlockPos getPos() {
        return pos;
    }

    public CompoundTag getTag() {
        return tag;
    }
}
