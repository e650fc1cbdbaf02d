// Stand-in for NeoForge's IContainerFactory (host API): makes a client's menu from the extra data the server wrote.
package net.neoforged.neoforge.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;

@FunctionalInterface
public interface IContainerFactory<T extends AbstractContainerMenu> {
    T create(int windowId, Inventory inv, RegistryFriendlyByteBuf data);
}
