// Stand-in for the host game: text that can be measured.
package net.minecraft.network.chat;

public interface FormattedText {
    String getString();
}
