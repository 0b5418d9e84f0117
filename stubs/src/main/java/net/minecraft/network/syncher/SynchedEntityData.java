// Stand-in for the host game: an entity's values that are sent to the clients, by name.
package net.minecraft.network.syncher;

import java.util.HashMap;
import java.util.Map;

public class SynchedEntityData {
    private final Map<String, Object> values = new HashMap<>();

    public Object get(String name) { return values.get(name); }

    public void set(String name, Object value) { values.put(name, value); }
}
