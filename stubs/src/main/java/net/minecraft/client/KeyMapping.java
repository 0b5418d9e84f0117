// Stand-in for the host game: a key binding, bound to a key named as the options file names it
// (key.keyboard.left.shift, key.mouse.right).
package net.minecraft.client;

import java.util.Locale;

import net.minecraft.network.chat.Component;

public class KeyMapping {
    private final String key;

    public KeyMapping(String key) { this.key = key; }

    public String saveString() { return key; }

    public Component getTranslatedKeyMessage() {
        String[] parts = key.substring(key.indexOf('.', 4) + 1).split("\\.");
        StringBuilder label = new StringBuilder();
        for (String p : parts) label.append(label.length() == 0 ? "" : " ").append(p.substring(0, 1).toUpperCase(Locale.ROOT)).append(p.substring(1));
        return Component.literal(label.toString());
    }
}
