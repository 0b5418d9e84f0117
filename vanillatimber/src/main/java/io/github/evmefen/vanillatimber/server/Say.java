package io.github.evmefen.vanillatimber.server;

import java.util.function.BiConsumer;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/**
 * Player facing messages: the action bar for status, chat for answers. Every message is also handed
 * to {@link #tap} when one is set.
 */
public final class Say {

    /**
     * Optional observer that receives every message sent through here, action bar included.
     */
    public static volatile BiConsumer<ServerPlayer, Component> tap;

    private Say() {}

    /**
     * Status on the action bar.
     */
    static void bar(ServerPlayer player, Component text) {
        // Reading the volatile field once means a concurrent reset to null cannot slip between the
        // check and the call.
        BiConsumer<ServerPlayer, Component> handler = tap;
        if (handler != null) {
            // The observer runs before delivery, so a throwing observer stops the message.
            handler.accept(player, text);
        }
        player.m_5661_(text, true);
    }

    /**
     * A message in the player's chat.
     */
    static void chat(ServerPlayer player, Component text) {
        BiConsumer<ServerPlayer, Component> handler = tap;
        if (handler != null) {
            handler.accept(player, text);
        }
        player.m_213846_(text);
    }
}
