// Stand-in for Fabric API: the client's tick events.
package net.fabricmc.fabric.api.client.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;

public final class ClientTickEvents {
    /** At the end of each client tick. */
    public static final Event<EndTick> END_CLIENT_TICK = new Event<>(listeners -> client -> {
        for (EndTick l : listeners) l.onEndTick(client);
    });

    /** At the end of each tick of the client's level. */
    public static final Event<EndWorldTick> END_WORLD_TICK = new Event<>(listeners -> level -> {
        for (EndWorldTick l : listeners) l.onEndTick(level);
    });

    private ClientTickEvents() {}

    public interface EndWorldTick {
        void onEndTick(ClientLevel level);
    }

    public interface EndTick {
        void onEndTick(Minecraft client);
    }
}
