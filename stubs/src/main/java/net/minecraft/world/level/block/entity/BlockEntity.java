// Stand-in for Minecraft's BlockEntity (host API): only the members the mod calls.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public abstract class BlockEntity {
    private final BlockEntityType<?> type;
    protected final BlockPos worldPosition;
    private BlockState blockState;
    protected @Nullable Level level;
    protected boolean remove;

    public BlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState blockState) {
        this.type = type;
        this.worldPosition = pos.immutable();
        this.blockState = blockState;
    }

    public BlockEntityType<?> getType() {
        return type;
    }

    public @Nullable Level getLevel() {
        return level;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    public BlockPos getBlockPos() {
        return worldPosition;
    }

    public BlockState getBlockState() {
        return blockState;
    }

    /** The host keeps this in step when the block's state changes but the block stays. */
    public void setBlockState(BlockState blockState) {
        this.blockState = blockState;
    }

    public boolean isRemoved() {
        return remove;
    }

    public void setRemoved() {
        remove = true;
    }

    public void clearRemoved() {
        remove = false;
    }

    /** Called once the block entity is in its level. */
    public void onLoad() {
    }

    /** Marks the block entity as needing a save; this world is never saved, so it does nothing. */
    public void setChanged() {
    }

    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
    }

    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
    }

    /** The saved data, without the id and position. */
    public final CompoundTag saveWithoutMetadata(HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag();
        saveAdditional(tag, registries);
        return tag;
    }

    public final void loadWithComponents(CompoundTag tag, HolderLookup.Provider registries) {
        loadAdditional(tag, registries);
    }

    /** What the client is sent of this block entity; nothing unless overridden. */
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        return new CompoundTag();
    }

    /** The packet a block update sends the client; none unless overridden, and then the client hears nothing. */
    public @Nullable ClientboundBlockEntityDataPacket getUpdatePacket() {
        return null;
    }

    /** Reads what {@link #getUpdateTag} sent, on the client. */
    public void handleUpdateTag(CompoundTag tag, HolderLookup.Provider registries) {
        loadWithComponents(tag, registries);
    }
}
