// Stand-in for Minecraft's FormattedCharSequence (host API): one line of text as Font.split hands it out.
package net.minecraft.util;

@FunctionalInterface
public interface FormattedCharSequence {

    /** The plain characters of the line (the stand-in keeps no styles). */
    String text();
}
