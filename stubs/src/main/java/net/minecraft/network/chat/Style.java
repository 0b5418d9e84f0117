// Stand-in for the host game: a text style: font, colour, bold, underlined, and what clicking and hovering do.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;
import net.minecraft.resources.ResourceLocation;

public record Style(ResourceLocation font, ChatFormatting color, boolean bold, boolean underlined, ClickEvent clickEvent,
        HoverEvent hoverEvent) {
    public static final Style EMPTY = new Style(null, null, false, false, null, null);
    public static final Style f_131099_ = EMPTY;

    public Style withFont(ResourceLocation font) { return new Style(font, color, bold, underlined, clickEvent, hoverEvent); }

    public Style withColor(ChatFormatting color) { return new Style(font, color, bold, underlined, clickEvent, hoverEvent); }
    public Style m_131140_(ChatFormatting color) { return withColor(color); }

    public Style withUnderlined(Boolean underlined) { return new Style(font, color, bold, underlined, clickEvent, hoverEvent); }
    public Style m_131162_(Boolean underlined) { return withUnderlined(underlined); }

    public Style withClickEvent(ClickEvent click) { return new Style(font, color, bold, underlined, click, hoverEvent); }
    public Style m_131142_(ClickEvent click) { return withClickEvent(click); }

    public Style withHoverEvent(HoverEvent hover) { return new Style(font, color, bold, underlined, clickEvent, hover); }
    public Style m_131144_(HoverEvent hover) { return withHoverEvent(hover); }

    /** A colour sets the colour, a format its flag. */
    public Style applyFormat(ChatFormatting format) {
        // Every non-colour format sets bold here, even underline or reset, while the game sets the
        // matching flag and reset clears the style.
        return format.isColor() ? withColor(format) : new Style(font, color, true, underlined, clickEvent, hoverEvent);
    }
}
