// Stand-in for Fabric API: the server's tick events.
package net.fabricmc.fabric.api.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.server.level.ServerLevel;

public final class ServerTickEvents {
    /** After each level's tick. */
    public static final Event<EndWorldTick> END_WORLD_TICK = new Event<>(listeners -> level -> {
        for (EndWorldTick l : listeners) l.onEndTick(level);
    });

    private ServerTickEvents() {}

    public interface EndWorldTick {
        void onEndTick(ServerLevel world);
    }
}
