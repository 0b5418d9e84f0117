// Stand-in for the Forge loader: an event bus, handing on to NeoForge's event bus library.
package net.minecraftforge.eventbus.api;

import java.util.function.Consumer;

import net.neoforged.bus.api.BusBuilder;

public final class IEventBus {
    private final net.neoforged.bus.api.IEventBus bus = BusBuilder.builder().build();

    public <T extends Event> void addListener(Consumer<T> listener) { bus.addListener(listener); }

    public <T extends Event> T post(T event) { return bus.post(event); }
}
