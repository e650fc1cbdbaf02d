// Stand-in for Minecraft's FormattedText (host API): only the members the mod calls.
package net.minecraft.network.chat;

/** Text that can be drawn; its plain string is what the player reads. */
public interface FormattedText {
    String getString();
}
