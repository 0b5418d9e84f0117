// Stand-in for the host game: a level's game rules (only booleans are asked for).
package net.minecraft.world.level;

import java.util.HashMap;
import java.util.Map;

public class GameRules {
    public static final Key<BooleanValue> RULE_DOBLOCKDROPS = new Key<>("doTileDrops", true);
    public static final Key<BooleanValue> f_46136_ = RULE_DOBLOCKDROPS;

    private final Map<Key<?>, Boolean> values = new HashMap<>();

    public record Key<T>(String id, boolean fallback) {}

    public static final class BooleanValue {}

    public boolean getBoolean(Key<BooleanValue> key) { return values.getOrDefault(key, key.fallback()); }
    public boolean m_46207_(Key<BooleanValue> key) { return getBoolean(key); }
}
