/*
 * Connects a block entity's frequency items to Create's redstone link network as transmit-only
 * channels, one Transmitter per channel index. Frequency stacks come from an IntFunction that maps
 * a slot index to a stack, chosen per channel by slotA and slotB. refresh re-registers every
 * channel holding at least one item and remove unregisters them all, both only on the server with
 * a level present. setPower stores a clamped strength on the channel's Transmitter and, when that
 * channel is registered, asks the network to update.
 */
package com.dorrinex.redstone;

import com.simibubi.create.Create;
import com.simibubi.create.content.redstone.link.IRedstoneLinkable;
import com.simibubi.create.content.redstone.link.RedstoneLinkNetworkHandler;

import java.util.function.IntFunction;
import java.util.function.IntUnaryOperator;

import net.createmod.catnip.data.Couple;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

public final class LinkTransmitters {

    private final BlockEntity owner;
    /**
     * Maps a slot index, as produced by slotA or slotB, to the stack in that slot.
     */
    private final IntFunction<ItemStack> item;
    private final IntUnaryOperator slotA;
    private final IntUnaryOperator slotB;
    /**
     * True between addToNetwork and removeFromNetwork; getNetworkKey and setPower both read it.
     */
    private final boolean[] registered;
    private final Transmitter[] transmitters;

    public LinkTransmitters(
            final BlockEntity owner,
            final IntFunction<ItemStack> item,
            final int channels,
            final IntUnaryOperator slotA,
            final IntUnaryOperator slotB
    ) {
        this.owner = owner;
        this.item = item;
        this.slotA = slotA;
        this.slotB = slotB;
        this.registered = new boolean[channels];
        this.transmitters = new Transmitter[channels];

        // One Transmitter per channel, kept for the object's lifetime so the instance removed is
        // the one that was added.
        for (int i = 0; i < channels; i++) {
            this.transmitters[i] = new Transmitter(i);
        }
    }

    public boolean hasLink(final int channel) {
        return !this.item.apply(this.slotA.applyAsInt(channel)).isEmpty() ||
               !this.item.apply(this.slotB.applyAsInt(channel)).isEmpty();
    }

    /**
     * No bounds check: a channel outside 0 to channels-1 throws ArrayIndexOutOfBoundsException.
     */
    public void setPower(final int channel, final int power) {
        this.transmitters[channel].setPower(power);
    }

    /**
     * Unlike the receivers, an unlinked channel keeps its stored power, which
     * getTransmittedStrength returns again after a later registration.
     */
    public void refresh() {
        final Level level = this.owner.getLevel();
        if (level == null || level.isClientSide) {
            return;
        }

        for (int i = 0; i < this.transmitters.length; i++) {
            // Removed while still flagged, so getNetworkKey returns the stored key and the
            // transmitter leaves the network it joined; the cleared flag makes the next add read
            // the current items.
            if (this.registered[i]) {
                Create.REDSTONE_LINK_NETWORK_HANDLER.removeFromNetwork(level, this.transmitters[i]);
                this.registered[i] = false;
            }

            if (this.hasLink(i)) {
                Create.REDSTONE_LINK_NETWORK_HANDLER.addToNetwork(level, this.transmitters[i]);
                this.registered[i] = true;
            }
        }
    }

    public void remove() {
        final Level level = this.owner.getLevel();
        if (level == null || level.isClientSide) {
            return;
        }

        for (int i = 0; i < this.transmitters.length; i++) {
            if (this.registered[i]) {
                Create.REDSTONE_LINK_NETWORK_HANDLER.removeFromNetwork(level, this.transmitters[i]);
                this.registered[i] = false;
            }
        }
    }

    private final class Transmitter implements IRedstoneLinkable {

        private final int channel;
        /**
         * Starts at 0 and stays within 0 to 15 because setPower clamps every value.
         */
        private int power;
        /** The frequency pair the link joined its network under, so that it leaves that same network. */
        private Couple<RedstoneLinkNetworkHandler.Frequency> key;

        private Transmitter(final int channel) {
            this.channel = channel;
        }

        private void setPower(final int newPower) {
            // Clamps to the redstone range: 20 becomes 15, -3 becomes 0, 7 stays 7.
            final int clamped = Math.max(0, Math.min(15, newPower));
            // An unchanged clamped value triggers no network update.
            if (clamped == this.power) {
                return;
            }

            this.power = clamped;
            final Level level = LinkTransmitters.this.owner.getLevel();
            // Power is stored even while unregistered or on the client, but the network is only
            // told when the channel is registered on the server.
            if (LinkTransmitters.this.registered[this.channel] && level != null && !level.isClientSide) {
                Create.REDSTONE_LINK_NETWORK_HANDLER.updateNetworkOf(level, this);
            }
        }

        @Override
        public int getTransmittedStrength() {
            return this.power;
        }

        @Override
        public void setReceivedStrength(final int received) {
            // Transmit-only frequency channel.
        }

        @Override
        public boolean isListening() {
            // Never listens, and setReceivedStrength ignores any value it is handed.
            return false;
        }

        @Override
        public boolean isAlive() {
            final Level level = LinkTransmitters.this.owner.getLevel();
            // False on the client, when the owner is removed, or when the owner's chunk is not
            // loaded.
            return level != null &&
                    !level.isClientSide &&
                    !LinkTransmitters.this.owner.isRemoved() &&
                    level.isLoaded(LinkTransmitters.this.owner.getBlockPos());
        }

        @Override
        public Couple<RedstoneLinkNetworkHandler.Frequency> getNetworkKey() {
            // Read from the items while unregistered; once registered, the key it joined under.
            if (!LinkTransmitters.this.registered[this.channel]) this.key = Couple.create(
                    RedstoneLinkNetworkHandler.Frequency.of(LinkTransmitters.this.item.apply(LinkTransmitters.this.slotA.applyAsInt(this.channel))),
                    RedstoneLinkNetworkHandler.Frequency.of(LinkTransmitters.this.item.apply(LinkTransmitters.this.slotB.applyAsInt(this.channel)))
            );
            // Null until the first call made while the channel is unregistered.
            return this.key;
        }

        @Override
        public BlockPos getLocation() {
            return LinkTransmitters.this.owner.getBlockPos();
        }
    }
}
