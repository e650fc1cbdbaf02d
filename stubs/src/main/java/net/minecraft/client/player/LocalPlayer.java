// Stand-in for Minecraft's LocalPlayer (host API): the player on the client.
package net.minecraft.client.player;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends Player {

    public LocalPlayer(ClientLevel level) {
        super(level);
    }

    /** Closes the open menu and, as on the client, whatever screen is showing. */
    @Override
    public void closeContainer() {
        super.closeContainer();
        Minecraft.getInstance().setScreen(null);
    }
}
