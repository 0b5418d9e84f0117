// Stand-in for the host game: measures text with the font it belongs to.
package net.minecraft.client;

import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.FormattedText;

public class StringSplitter {
    private final Font font;

    public StringSplitter(Font font) { this.font = font; }

    public float stringWidth(FormattedText text) { return font.width(text.getString()); }
}
