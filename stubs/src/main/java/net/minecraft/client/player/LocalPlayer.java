// Stand-in for Minecraft's LocalPlayer (host API): the player on the client.
package net.minecraft.client.player;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends Player {
    /** Stand-in only: the messages shown in this player's chat, oldest first. */
    public final List<Component> chat = new ArrayList<>();

    public LocalPlayer(ClientLevel level) {
        super(level);
    }

    /** Shows a message in the chat (or, with {@code actionBar}, above the hotbar; the stand-in keeps both in {@link #chat}). */
    public void displayClientMessage(Component message, boolean actionBar) {
        chat.add(message);
    }

    /** Closes the open menu and, as on the client, whatever screen is showing. */
    @Override
    public void closeContainer() {
        super.closeContainer();
        Minecraft.getInstance().setScreen(null);
    }
}
