// Stand-in for Fabric API: the points of a level frame where mods draw.
package net.fabricmc.fabric.api.client.rendering.v1;

import net.fabricmc.fabric.api.event.Event;

public final class WorldRenderEvents {
    /** After the level's entities are drawn, before their batches end. */
    public static final Event<AfterEntities> AFTER_ENTITIES = new Event<>(listeners -> context -> {
        for (AfterEntities l : listeners) l.afterEntities(context);
    });

    private WorldRenderEvents() {}

    public interface AfterEntities {
        void afterEntities(WorldRenderContext context);
    }
}
