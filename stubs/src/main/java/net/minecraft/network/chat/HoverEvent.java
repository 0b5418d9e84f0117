// Stand-in for the host game: what hovering a chat text shows.
package net.minecraft.network.chat;

public final class HoverEvent {
    private final Action<?> action;
    private final Object value;

    public <T> HoverEvent(Action<T> action, T value) {
        this.action = action;
        this.value = value;
    }

    public record Action<T>(String name) {
        public static final Action<Component> SHOW_TEXT = new Action<>("show_text");
        public static final Action<Component> f_130831_ = SHOW_TEXT;
    }
}
