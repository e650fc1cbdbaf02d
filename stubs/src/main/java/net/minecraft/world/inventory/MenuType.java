// Stand-in for Minecraft's MenuType (host API): a menu type, with NeoForge's factory for the client's menu.
package net.minecraft.world.inventory;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.network.IContainerFactory;

public class MenuType<T extends AbstractContainerMenu> implements IMenuTypeExtension<T> {
    private final IContainerFactory<T> factory;

    public MenuType(IContainerFactory<T> factory) {
        this.factory = factory;
    }

    public T create(int windowId, Inventory playerInv, RegistryFriendlyByteBuf extraData) {
        return factory.create(windowId, playerInv, extraData);
    }
}
