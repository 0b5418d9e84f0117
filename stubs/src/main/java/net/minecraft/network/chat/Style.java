// Stand-in for the host game: a text style; only the font is kept.
package net.minecraft.network.chat;

import net.minecraft.resources.ResourceLocation;

public record Style(ResourceLocation font) {
    public static final Style EMPTY = new Style(null);

    public Style withFont(ResourceLocation font) { return new Style(font); }
}
