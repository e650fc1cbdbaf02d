// Stand-in for Minecraft's EditBox (host API): a one-line text field with a cursor.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/** Typing and editing keys work only while it is visible, focused and editable. */
public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private int cursor;
    /** Index of the first character shown. */
    private int offset;
    private boolean editable = true;
    private int textColor = 0xE0E0E0;
    private int textColorUneditable = 0x707070;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) setValue(value);
    }

    /** Replaces the text (cut to the max length) and puts the cursor at its end. */
    public void setValue(String text) {
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        moveCursorTo(value.length());
    }

    public String getValue() {
        return value;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    public void setTextColorUneditable(int color) {
        textColorUneditable = color;
    }

    /** {@code extendSelection} has no effect: the stand-in keeps no selection. */
    public void moveCursorToStart(boolean extendSelection) {
        moveCursorTo(0);
    }

    private void moveCursorTo(int pos) {
        cursor = Math.clamp(pos, 0, value.length());
        offset = Math.min(offset, cursor);
        while (font.width(value.substring(offset, cursor)) > innerWidth()) offset++;
    }

    private int innerWidth() {
        return width - 8;
    }

    private boolean canConsumeInput() {
        return visible && isFocused() && editable;
    }

    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        // Control characters, DEL and the section sign are not allowed in text.
        if (!canConsumeInput() || codePoint < ' ' || codePoint == 127 || codePoint == '\u00a7') return false;
        if (value.length() < maxLength) {
            value = value.substring(0, cursor) + codePoint + value.substring(cursor);
            moveCursorTo(cursor + 1);
        }
        return true;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (!canConsumeInput()) return false;
        switch (keyCode) {
            case 259 -> { // backspace
                if (cursor > 0) {
                    value = value.substring(0, cursor - 1) + value.substring(cursor);
                    moveCursorTo(cursor - 1);
                }
            }
            case 261 -> { // delete
                if (cursor < value.length()) value = value.substring(0, cursor) + value.substring(cursor + 1);
            }
            case 262 -> moveCursorTo(cursor + 1); // right
            case 263 -> moveCursorTo(cursor - 1); // left
            case 268 -> moveCursorTo(0); // home
            case 269 -> moveCursorTo(value.length()); // end
            default -> {
                return false;
            }
        }
        return true;
    }

    /** Puts the cursor where the text was clicked. */
    @Override
    public void onClick(double mouseX, double mouseY) {
        String shown = value.substring(offset);
        moveCursorTo(offset + font.plainSubstrByWidth(shown, (int) mouseX - (getX() + 4)).length());
    }

    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        int x = getX();
        int y = getY();
        graphics.fill(x - 1, y - 1, x + width + 1, y + height + 1, isFocused() ? 0xFFFFFFFF : 0xFFA0A0A0);
        graphics.fill(x, y, x + width, y + height, 0xFF000000);
        String shown = font.plainSubstrByWidth(value.substring(offset), innerWidth());
        int textY = y + (height - 8) / 2;
        graphics.drawString(font, shown, x + 4, textY, editable ? textColor : textColorUneditable, true);
        if (isFocused() && editable) {
            int cx = x + 4 + font.width(value.substring(offset, cursor));
            graphics.fill(cx, textY - 1, cx + 1, textY + 9, 0xFFD0D0D0);
        }
    }
}
