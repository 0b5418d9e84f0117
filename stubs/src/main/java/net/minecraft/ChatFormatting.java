// Stand-in for the host game: the chat colours and formats.
package net.minecraft;

public enum ChatFormatting {
    DARK_GRAY, GRAY, GREEN, AQUA, RED, GOLD, YELLOW, WHITE, BOLD;

    public boolean isColor() { return this != BOLD; }
}
