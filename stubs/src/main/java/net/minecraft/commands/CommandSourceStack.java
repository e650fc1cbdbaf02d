// Stand-in for Minecraft's CommandSourceStack (host API): who runs a command (here always a player), and its replies.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

public class CommandSourceStack {
    private final ServerPlayer player;

    public CommandSourceStack(ServerPlayer player) {
        this.player = player;
    }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        return player;
    }

    public ServerLevel getLevel() {
        return player.serverLevel();
    }

    /**
     * allowLogging is ignored here, unlike Minecraft, where it also sends the message to operators
     * and the server log.
     */
    public void sendSuccess(Supplier<Component> message, boolean allowLogging) {
        player.sendSystemMessage(message.get());
    }

    public void sendFailure(Component message) {
        player.sendSystemMessage(message);
    }
}
