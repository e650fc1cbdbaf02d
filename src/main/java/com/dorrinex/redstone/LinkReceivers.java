/*
 * Connects a block entity's item slots to Create's redstone link network as receive-only channels,
 * one ChannelLink per channel index. Each channel's two frequency items are read from the
 * container through the slotA and slotB mappings. refresh re-registers every channel that holds at
 * least one item, and remove takes all registered channels off the network. The network writes
 * strengths into receivedSignals through each link's setReceivedStrength, and signal reads them
 * back. Both refresh and remove do nothing without a level or on the client.
 */
package com.dorrinex.redstone;

import com.simibubi.create.Create;
import com.simibubi.create.content.redstone.link.IRedstoneLinkable;
import com.simibubi.create.content.redstone.link.RedstoneLinkNetworkHandler;

import java.util.function.IntUnaryOperator;

import net.createmod.catnip.data.Couple;
import net.minecraft.core.BlockPos;
import net.minecraft.world.Container;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

public final class LinkReceivers {

    private final BlockEntity owner;
    private final Container slots;
    /**
     * Map a channel index to the container slot holding that channel's first or second frequency
     * item.
     */
    private final IntUnaryOperator slotA;
    private final IntUnaryOperator slotB;
    /**
     * Last strength the network pushed for each channel; refresh sets it to 0 for a channel with
     * no items.
     */
    private final int[] receivedSignals;
    /**
     * True between addToNetwork and removeFromNetwork for a channel; getNetworkKey reads it to
     * decide whether to re-read the slots.
     */
    private final boolean[] registeredLinks;
    private final IRedstoneLinkable[] channelLinks;

    public LinkReceivers(
            final BlockEntity owner,
            final Container slots,
            final int channels,
            final IntUnaryOperator slotA,
            final IntUnaryOperator slotB
    ) {
        this.owner = owner;
        this.slots = slots;
        this.slotA = slotA;
        this.slotB = slotB;
        this.receivedSignals = new int[channels];
        this.registeredLinks = new boolean[channels];
        this.channelLinks = new IRedstoneLinkable[channels];

        // Each link object is made once and reused, so the same instance is added and later
        // removed; with zero channels the arrays are empty and refresh and remove do nothing.
        for (int i = 0; i < channels; i++) {
            this.channelLinks[i] = new ChannelLink(i);
        }
    }

    /**
     * No bounds check: a channel outside 0 to channels-1 throws ArrayIndexOutOfBoundsException.
     */
    public int signal(final int channel) {
        return this.receivedSignals[channel];
    }

    /**
     * Either slot being filled is enough, so one item plus an empty slot still forms a frequency
     * pair.
     */
    public boolean hasLink(final int channel) {
        return !this.slots.getItem(this.slotA.applyAsInt(channel)).isEmpty() ||
                !this.slots.getItem(this.slotB.applyAsInt(channel)).isEmpty();
    }

    /**
     * Because a registered link keeps the key it joined under, new slot contents only take effect
     * on the network after this re-registration.
     */
    public void refresh() {
        final Level level = this.owner.getLevel();
        if (level == null || level.isClientSide) { 
            return; 
        }

        for (int i = 0; i < this.channelLinks.length; i++) {
            // Removal happens while the flag is still true, so getNetworkKey returns the stored
            // key and the link leaves the network it joined; clearing the flag afterwards makes
            // the next addToNetwork read fresh slot contents.
            if (this.registeredLinks[i]) {
                Create.REDSTONE_LINK_NETWORK_HANDLER.removeFromNetwork(level, this.channelLinks[i]);
                this.registeredLinks[i] = false;
            }

            if (this.hasLink(i)) {
                Create.REDSTONE_LINK_NETWORK_HANDLER.addToNetwork(level, this.channelLinks[i]);
                this.registeredLinks[i] = true;
            } else {
                // An unlinked channel gets no more updates from the network, so its old strength
                // is zeroed rather than left standing; a linked channel keeps its value until the
                // network pushes a new one.
                this.receivedSignals[i] = 0;
            }
        }
    }

    /**
     * Leaves receivedSignals as they were; only network membership is dropped.
     */
    public void remove() {
        final Level level = this.owner.getLevel();
        if (level == null || level.isClientSide) { 
            return; 
        }

        for (int i = 0; i < this.channelLinks.length; i++) {
            if (this.registeredLinks[i]) {
                Create.REDSTONE_LINK_NETWORK_HANDLER.removeFromNetwork(level, this.channelLinks[i]);
                this.registeredLinks[i] = false;
            }
        }
    }

    private final class ChannelLink implements IRedstoneLinkable {

        private final int channel;
        /** The frequency pair the link joined its network under, so that it leaves that same network. */
        private Couple<RedstoneLinkNetworkHandler.Frequency> key;

        private ChannelLink(final int channel) {
            this.channel = channel;
        }

        @Override
        public int getTransmittedStrength() {
            // Reports 0, so a receiving channel adds no strength to its network.
            return 0;
        }

        @Override
        public void setReceivedStrength(final int power) {
            LinkReceivers.this.receivedSignals[this.channel] = power;
        }

        @Override
        public boolean isListening() {
            // Follows the current slot contents, not the key stored at registration.
            return LinkReceivers.this.hasLink(this.channel);
        }

        @Override
        public boolean isAlive() {
            // False on the client, when the owner is removed, or when the owner's chunk is not
            // loaded.
            final Level level = LinkReceivers.this.owner.getLevel();
            return level != null &&
                    !level.isClientSide &&
                    !LinkReceivers.this.owner.isRemoved() &&
                    level.isLoaded(LinkReceivers.this.owner.getBlockPos());
        }

        @Override
        public Couple<RedstoneLinkNetworkHandler.Frequency> getNetworkKey() {
            // Read from the slots while unregistered; once registered, the key it joined under.
            if (!LinkReceivers.this.registeredLinks[this.channel]) this.key = Couple.create(
                    RedstoneLinkNetworkHandler.Frequency.of(LinkReceivers.this.slots.getItem(LinkReceivers.this.slotA.applyAsInt(this.channel))),
                    RedstoneLinkNetworkHandler.Frequency.of(LinkReceivers.this.slots.getItem(LinkReceivers.this.slotB.applyAsInt(this.channel)))
            );
            // Stays null until the first call made while the channel is unregistered.
            return this.key;
        }

        @Override
        public BlockPos getLocation() {
            return LinkReceivers.this.owner.getBlockPos();
        }
    }
}
