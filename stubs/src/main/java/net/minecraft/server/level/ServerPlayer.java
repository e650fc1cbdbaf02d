// Stand-in for Minecraft's ServerPlayer (host API): only the members the mod calls.
package net.minecraft.server.level;

import io.netty.buffer.Unpooled;

import java.util.ArrayList;
import java.util.List;
import java.util.OptionalInt;
import java.util.function.Consumer;

import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;

public class ServerPlayer extends Player {
    public final MinecraftServer server;
    private int containerCounter;
    /** Stand-in only: the extra data written by the last {@code openMenu}, for the client side. */
    public @Nullable RegistryFriendlyByteBuf lastMenuData;
    /** Stand-in only: the chat messages sent to this player, oldest first. */
    public final List<Component> systemMessages = new ArrayList<>();

    public ServerPlayer(MinecraftServer server, ServerLevel level) {
        super(level);
        this.server = server;
    }

    public ServerLevel serverLevel() {
        return (ServerLevel) level();
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this);
    }

    /** Shows a chat message to this player; the stand-in keeps them in {@link #systemMessages}. */
    public void sendSystemMessage(Component message) {
        systemMessages.add(message);
    }

    /** Operators (see {@link net.minecraft.server.players.PlayerList#op}) have level 4. */
    @Override
    protected int getPermissionLevel() {
        return server.getPlayerList().isOp(getUUID()) ? 4 : 0;
    }

    /** Creates the provider's menu under the next container id and makes it the open menu. */
    public OptionalInt openMenu(@Nullable MenuProvider provider) {
        if (provider == null) return OptionalInt.empty();
        containerCounter = containerCounter % 100 + 1;
        containerMenu = provider.createMenu(containerCounter, getInventory(), this);
        return containerMenu == null ? OptionalInt.empty() : OptionalInt.of(containerCounter);
    }

    /** NeoForge's overload that also sends {@code pos} to the client's menu factory. */
    public OptionalInt openMenu(@Nullable MenuProvider provider, BlockPos pos) {
        return openMenu(provider, buf -> buf.writeBlockPos(pos));
    }

    /**
     * NeoForge's overload whose extra data the client's menu factory reads; kept in {@link #lastMenuData}.
     * The connected client then opens the menu's screen ({@link MenuScreens#open}) from a copy of that data.
     */
    public OptionalInt openMenu(@Nullable MenuProvider provider, Consumer<RegistryFriendlyByteBuf> extraData) {
        lastMenuData = new RegistryFriendlyByteBuf(Unpooled.buffer());
        extraData.accept(lastMenuData);
        OptionalInt id = openMenu(provider);
        Player client = PacketDistributor.clientOf(this);
        if (id.isPresent() && client != null) MenuScreens.open(containerMenu.getType(), id.getAsInt(), provider.getDisplayName(),
                new RegistryFriendlyByteBuf(lastMenuData.copy()));
        return id;
    }
}
