// Stand-in for the NeoForge loader: asks mods for their listeners of a server data reload.
package net.neoforged.neoforge.event;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.neoforged.bus.api.Event;

public class AddServerReloadListenersEvent extends Event {
    private final Map<ResourceLocation, PreparableReloadListener> listeners = new LinkedHashMap<>();

    public void addListener(ResourceLocation id, PreparableReloadListener listener) {
        if (listeners.putIfAbsent(id, listener) != null) throw new IllegalArgumentException("Reload listener " + id + " is added twice");
    }

    public Map<ResourceLocation, PreparableReloadListener> getListeners() { return listeners; }
}
