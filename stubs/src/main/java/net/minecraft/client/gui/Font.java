// Stand-in for the host game: the GUI font, measured as a plain pixel font (6 px a glyph, 4 px a space).
package net.minecraft.client.gui;

import net.minecraft.client.StringSplitter;

public class Font {
    public final int lineHeight = 9;
    private final StringSplitter splitter = new StringSplitter(this);

    public int width(String text) {
        int w = 0;
        for (int i = 0; i < text.length(); i++) w += text.charAt(i) == ' ' ? 4 : 6;
        return w;
    }

    public StringSplitter getSplitter() { return splitter; }
}
