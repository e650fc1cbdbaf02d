package com.dorrinex.block.entity;

import com.dorrinex.menu.PartPanel;
import com.dorrinex.vehicle.AssembledCar;
import com.dorrinex.vehicle.CarAssembler;

import dev.ryanhcode.sable.api.block.BlockEntitySubLevelActor;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * What the car's parts share: each is a member of the car on its sub-level (it tells
 * {@link CarAssembler} when it joins or leaves, and its server tick steps the car), keeps the
 * frequency items of its redstone links, and sends the client everything it saves.
 */
public abstract class PartBlockEntity extends BlockEntity implements BlockEntitySubLevelActor, PartPanel {
    /** The redstone links' frequency items: slots 2c and 2c + 1 are channel c's pair. */
    protected final SimpleContainer frequencies;

    protected PartBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state, int channels) {
        super(type, pos, state);
        frequencies = new SimpleContainer(channels * 2) {
            @Override
            public void setChanged() {
                refreshLinks();
                changed();
            }
        };
    }

    /** Links or unlinks each channel whose frequency pair changed. */
    protected abstract void refreshLinks();

    /** Drops every link: the part is gone. */
    protected abstract void removeLinks();

    /** Server ticker: steps the car this part belongs to, once per game tick whichever member calls. */
    public static void serverTick(Level level, BlockPos pos, BlockState state, PartBlockEntity part) {
        final AssembledCar car = CarAssembler.of(part);
        if (car != null) car.gameTick(level);
    }

    @Override
    public void onLoad() {
        super.onLoad();
        CarAssembler.memberChanged(level);
        refreshLinks();
    }

    @Override
    public void setRemoved() {
        super.setRemoved();
        CarAssembler.memberChanged(level);
        removeLinks();
    }

    /** The frequency items of the redstone-link menu. */
    public Container frequencies() {
        return frequencies;
    }

    /** The level's registries, where the specs resolve; null before the part is placed. */
    @Nullable
    protected RegistryAccess access() {
        return level == null ? null : level.registryAccess();
    }

    /** Saves the change and sends it to the clients. */
    protected void changed() {
        setChanged();
        if (level != null) level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 3);
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        ContainerHelper.saveAllItems(tag, frequencies.getItems(), registries);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        frequencies.getItems().clear();
        ContainerHelper.loadAllItems(tag, frequencies.getItems(), registries);
    }

    /** The client reads what the part saves (part, tune and link screens). */
    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        return saveWithoutMetadata(registries);
    }

    @Override
    public @Nullable ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
