// Stand-in for Fabric API: the mods' reload listeners of one kind of packs, run with the game's own.
package net.fabricmc.fabric.api.resource;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.packs.PackType;

public final class ResourceManagerHelper {
    private static final ResourceManagerHelper SERVER_DATA = new ResourceManagerHelper();
    private final List<IdentifiableResourceReloadListener> listeners = new ArrayList<>();

    private ResourceManagerHelper() {}

    /** The helper of server data (the only kind the stand-in reloads). */
    public static ResourceManagerHelper get(PackType type) { return SERVER_DATA; }

    public void registerReloadListener(IdentifiableResourceReloadListener listener) { listeners.add(listener); }

    public List<IdentifiableResourceReloadListener> listeners() { return listeners; }
}
