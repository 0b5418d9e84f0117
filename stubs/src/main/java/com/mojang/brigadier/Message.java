// Stand-in for Brigadier (a library not served here): a text a command shows.
package com.mojang.brigadier;

public interface Message {
    String getString();
}
