// Stand-in for the host game: a one-line text field; typed characters go in while it is editable.
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private boolean editable = true;
    private Component hint;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public void setMaxLength(int max) { maxLength = max; }
    public void m_94199_(int max) { setMaxLength(max); }

    public void setValue(String text) { value = text.length() > maxLength ? text.substring(0, maxLength) : text; }
    public void m_94144_(String text) { setValue(text); }

    public String getValue() { return value; }
    public String m_94155_() { return getValue(); }

    public void moveCursorToStart() {}
    public void m_94198_() { moveCursorToStart(); }

    public void setHint(Component hint) { this.hint = hint; }
    public void m_257771_(Component hint) { setHint(hint); }

    public void setEditable(boolean editable) { this.editable = editable; }
    public void m_94186_(boolean editable) { setEditable(editable); }

    @Override
    public boolean charTyped(char c, int modifiers) {
        // Appends at the end with no focus check and no character filter, where the game types
        // only when focused, inserts at the cursor and rejects characters chat disallows.
        if (!editable || value.length() >= maxLength) return false;
        value += c;
        return true;
    }

    @Override
    protected void renderWidget(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        g.fill(getX(), getY(), getX() + width, getY() + height, 0xFF000000);
        String shown = value.isEmpty() && hint != null ? hint.getString() : value;
        g.drawString(font, shown, getX() + 4, getY() + (height - 8) / 2, editable ? 0xFFE0E0E0 : 0xFF707070, true);
    }
}
