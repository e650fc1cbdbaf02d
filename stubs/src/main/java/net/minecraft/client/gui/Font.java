// Stand-in for Minecraft's Font (host API): measures and wraps text in a small AWT font.
package net.minecraft.client.gui;

import java.awt.font.FontRenderContext;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.FormattedText;
import net.minecraft.util.FormattedCharSequence;

/** Widths are in GUI pixels; GuiGraphics draws with the same AWT font, so they match what is painted. */
public class Font {
    static final java.awt.Font AWT = new java.awt.Font(java.awt.Font.SANS_SERIF, java.awt.Font.PLAIN, 1).deriveFont(9.0F);
    private static final FontRenderContext CONTEXT = new FontRenderContext(null, true, true);

    public final int lineHeight = 9;

    public int width(String text) {
        return text.isEmpty() ? 0 : (int) Math.ceil(AWT.getStringBounds(text, CONTEXT).getWidth());
    }

    public int width(FormattedText text) {
        return width(text.getString());
    }

    public int width(FormattedCharSequence text) {
        return width(text.text());
    }

    /** The longest start of {@code text} that fits in {@code maxWidth}. */
    public String plainSubstrByWidth(String text, int maxWidth) {
        int n = text.length();
        while (n > 0 && width(text.substring(0, n)) > maxWidth) n--;
        return text.substring(0, n);
    }

    /** Word-wraps {@code text} into lines no wider than {@code maxWidth}, breaking inside a word only when it alone is too wide. */
    public List<FormattedCharSequence> split(FormattedText text, int maxWidth) {
        List<FormattedCharSequence> lines = new ArrayList<>();
        for (String paragraph : text.getString().split("\n", -1)) {
            String line = "";
            for (String word : paragraph.split(" ")) {
                String joined = line.isEmpty() ? word : line + " " + word;
                if (width(joined) <= maxWidth || line.isEmpty()) {
                    line = joined;
                } else {
                    add(lines, line);
                    line = word;
                }
                while (width(line) > maxWidth) {
                    String head = plainSubstrByWidth(line, maxWidth);
                    if (head.isEmpty()) head = line.substring(0, 1);
                    add(lines, head);
                    line = line.substring(head.length());
                }
            }
            add(lines, line);
        }
        return lines;
    }

    private static void add(List<FormattedCharSequence> lines, String line) {
        lines.add(() -> line);
    }
}
