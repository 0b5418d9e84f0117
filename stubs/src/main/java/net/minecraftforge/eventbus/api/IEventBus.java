// Stand-in for the Forge loader: an event bus, handing on to NeoForge's event bus library.
package net.minecraftforge.eventbus.api;

import java.util.function.Consumer;

import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.ICancellableEvent;

public final class IEventBus {
    private final net.neoforged.bus.api.IEventBus bus = BusBuilder.builder().build();

    public <T extends Event> void addListener(Consumer<T> listener) { bus.addListener(listener); }

    /** True when a listener cancelled the event. */
    public boolean post(Event event) { return bus.post(event) instanceof ICancellableEvent c && c.isCanceled(); }
}
