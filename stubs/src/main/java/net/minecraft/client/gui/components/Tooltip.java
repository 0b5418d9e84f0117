// Stand-in for the host game: a widget's tooltip text.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

public record Tooltip(Component message) {
    public static Tooltip create(Component message) { return new Tooltip(message); }
    public static Tooltip m_257550_(Component message) { return create(message); }
}
