// Stand-in for Fabric API: the server's tick events.
package net.fabricmc.fabric.api.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;

public final class ServerTickEvents {
    /** Before each level's tick. */
    public static final Event<StartWorldTick> START_WORLD_TICK = new Event<>(listeners -> level -> {
        for (StartWorldTick l : listeners) l.onStartTick(level);
    });

    /** After each server tick. */
    public static final Event<EndTick> END_SERVER_TICK = new Event<>(listeners -> server -> {
        for (EndTick l : listeners) l.onEndTick(server);
    });

    /** After each level's tick. */
    public static final Event<EndWorldTick> END_WORLD_TICK = new Event<>(listeners -> level -> {
        for (EndWorldTick l : listeners) l.onEndTick(level);
    });

    private ServerTickEvents() {}

    public interface StartWorldTick {
        void onStartTick(ServerLevel world);
    }

    public interface EndTick {
        void onEndTick(MinecraftServer server);
    }

    public interface EndWorldTick {
        void onEndTick(ServerLevel world);
    }
}
