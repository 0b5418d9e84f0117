// Stand-in for the host game: texts every screen shares.
package net.minecraft.network.chat;

public final class CommonComponents {
    public static final Component GUI_DONE = Component.translatableWithFallback("gui.done", "Done");
    public static final Component f_130655_ = GUI_DONE;

    private CommonComponents() {}

    /** "Caption: value". */
    public static MutableComponent optionNameValue(Component caption, Component value) {
        // Joins plain strings here, where the game builds a translatable text.
        return Component.literal(caption.getString() + ": " + value.getString());
    }
    public static MutableComponent m_178393_(Component caption, Component value) { return optionNameValue(caption, value); }
}
