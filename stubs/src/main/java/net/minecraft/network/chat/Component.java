// Stand-in for Minecraft's Component (host API): only the members the mod calls.
package net.minecraft.network.chat;

/** A piece of chat text: a literal or a translation key with arguments, followed by appended parts. */
public interface Component extends FormattedText {
    static MutableComponent literal(String text) {
        return new MutableComponent(text, null, new Object[0]);
    }

    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(null, key, args);
    }

    static MutableComponent empty() {
        return literal("");
    }
}
