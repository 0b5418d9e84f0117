// Stand-in for the host game: player ids and their codec.
package net.minecraft.core;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public final class UUIDUtil {
    /** A player id, written as its usual text form. */
    public static final Codec<UUID> CODEC = new Codec<>() {
        @Override public <T> DataResult<UUID> parse(DynamicOps<T> ops, T input) {
            return ops.getStringValue(input).flatMap(s -> {
                try {
                    return DataResult.success(UUID.fromString(s));
                } catch (IllegalArgumentException e) {
                    return DataResult.error(() -> "Not a player id: " + s);
                }
            });
        }

        @Override public <T> DataResult<T> encodeStart(DynamicOps<T> ops, UUID value) { return DataResult.success(ops.createString(value.toString())); }
    };
    public static final Codec<UUID> f_235867_ = CODEC;

    private UUIDUtil() {}

    /** The id the game gives a player of that name who plays offline. */
    public static UUID createOfflinePlayerUUID(String name) { return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)); }
    public static UUID m_235879_(String name) { return createOfflinePlayerUUID(name); }
}
