// Stand-in for the host game: what clicking a chat text does, such as running a command.
package net.minecraft.network.chat;

public record ClickEvent(Action getAction, String getValue) {
    public enum Action { RUN_COMMAND }
}
