// Stand-in for Minecraft's MenuScreens (host API): the screen registered for each menu type, and opening it on the client.
package net.minecraft.client.gui.screens;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;

public final class MenuScreens {
    private static final Map<MenuType<?>, ScreenConstructor<?, ?>> SCREENS = new HashMap<>();

    private MenuScreens() {
    }

    public static <M extends AbstractContainerMenu, U extends Screen> void register(MenuType<? extends M> type,
            ScreenConstructor<M, U> factory) {
        if (SCREENS.putIfAbsent(type, factory) != null) throw new IllegalStateException("Duplicate screen registration for " + type);
    }

    /**
     * Stand-in only: what the client does when the server opens a menu: makes the client's menu with
     * the type's factory from the extra data, makes it the local player's open menu and shows the
     * screen registered for the type.
     */
    @SuppressWarnings("unchecked")
    public static <M extends AbstractContainerMenu> void open(MenuType<M> type, int windowId, Component title,
            RegistryFriendlyByteBuf extraData) {
        ScreenConstructor<M, ?> factory = (ScreenConstructor<M, ?>) SCREENS.get(type);
        if (factory == null) throw new IllegalStateException("No screen registered for menu type " + type);
        Minecraft minecraft = Minecraft.getInstance();
        M menu = type.create(windowId, minecraft.player.getInventory(), extraData);
        minecraft.player.containerMenu = menu;
        minecraft.setScreen(factory.create(menu, minecraft.player.getInventory(), title));
    }

    @FunctionalInterface
    public interface ScreenConstructor<T extends AbstractContainerMenu, U extends Screen> {
        U create(T menu, Inventory inventory, Component title);
    }
}
