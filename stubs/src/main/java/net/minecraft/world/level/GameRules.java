// Stand-in for the host game: a level's game rules, by name; the booleans are asked for.
package net.minecraft.world.level;

import java.util.HashMap;
import java.util.Map;

public class GameRules {
    public static final Key<BooleanValue> RULE_DOBLOCKDROPS = new Key<>("doTileDrops", true);
    public static final Key<BooleanValue> f_46136_ = RULE_DOBLOCKDROPS;

    /** The rules set, by name, as the gamerule command wrote them. */
    private final Map<String, String> values = new HashMap<>();

    public record Key<T>(String id, boolean fallback) {}

    public static final class BooleanValue {}

    public boolean getBoolean(Key<BooleanValue> key) { return Boolean.parseBoolean(values.getOrDefault(key.id(), String.valueOf(key.fallback()))); }
    public boolean m_46207_(Key<BooleanValue> key) { return getBoolean(key); }

    public void set(String name, String value) { values.put(name, value); }
}
