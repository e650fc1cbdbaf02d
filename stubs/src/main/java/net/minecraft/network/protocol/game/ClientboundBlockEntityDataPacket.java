// Stand-in for Minecraft's ClientboundBlockEntityDataPacket (host API): only the members the mod calls.
package net.minecraft.network.protocol.game;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.entity.BlockEntity;

/** A block entity's update tag on its way to the client. */
public final class ClientboundBlockEntityDataPacket {
    private final CompoundTag tag;

    private ClientboundBlockEntityDataPacket(CompoundTag tag) {
        this.tag = tag;
    }

    public static ClientboundBlockEntityDataPacket create(BlockEntity blockEntity) {
        return new ClientboundBlockEntityDataPacket(
                blockEntity.getUpdateTag(blockEntity.getLevel().registryAccess()).copy());
    }

    public CompoundTag getTag() {
        return tag;
    }
}
