// Stand-in for Create's RedstoneLinkNetworkHandler (host API): links grouped per level by frequency pair.
package com.simibubi.create.content.redstone.link;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.createmod.catnip.data.Couple;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.LevelAccessor;

/**
 * A network is every link of one level with the same frequency pair: each listening link receives
 * the strongest strength its network's live links transmit. Links no longer alive are dropped.
 */
public class RedstoneLinkNetworkHandler {
    private final Map<LevelAccessor, Map<Couple<Frequency>, Set<IRedstoneLinkable>>> networks = new WeakHashMap<>();

    public void addToNetwork(LevelAccessor level, IRedstoneLinkable actor) {
        networksIn(level).computeIfAbsent(actor.getNetworkKey(), k -> new LinkedHashSet<>()).add(actor);
        updateNetworkOf(level, actor);
    }

    /** Takes the link out of the network of the key it gives now; a link whose key changed since it joined stays where it was. */
    public void removeFromNetwork(LevelAccessor level, IRedstoneLinkable actor) {
        Set<IRedstoneLinkable> network = networksIn(level).get(actor.getNetworkKey());
        if (network == null || !network.remove(actor)) return;
        if (network.isEmpty()) networksIn(level).remove(actor.getNetworkKey());
        else update(network);
    }

    public void updateNetworkOf(LevelAccessor level, IRedstoneLinkable actor) {
        Set<IRedstoneLinkable> network = networksIn(level).get(actor.getNetworkKey());
        if (network != null) update(network);
    }

    private void update(Set<IRedstoneLinkable> network) {
        network.removeIf(link -> !link.isAlive());
        int power = 0;
        for (IRedstoneLinkable link : network) power = Math.max(power, link.getTransmittedStrength());
        for (IRedstoneLinkable link : List.copyOf(network)) if (link.isListening()) link.setReceivedStrength(power);
    }

    private Map<Couple<Frequency>, Set<IRedstoneLinkable>> networksIn(LevelAccessor level) {
        return networks.computeIfAbsent(level, l -> new HashMap<>());
    }

    /** One half of a frequency pair: an item with its components (the count does not matter). */
    public static final class Frequency {
        public static final Frequency EMPTY = new Frequency(ItemStack.EMPTY);
        private final ItemStack stack;

        private Frequency(ItemStack stack) {
            this.stack = stack;
        }

        public static Frequency of(ItemStack stack) {
            return stack.isEmpty() ? EMPTY : new Frequency(stack.copyWithCount(1));
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Frequency f && ItemStack.isSameItemSameComponents(stack, f.stack);
        }

        @Override
        public int hashCode() {
            return stack.getItem().hashCode();
        }
    }
}
