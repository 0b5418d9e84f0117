// Stand-in for the host game: the name of a tag of a registry.
package net.minecraft.tags;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public record TagKey<T>(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) {
    /**
     * Gives a new record on each call, equal only by value; the game interns tag keys, so there
     * equal keys are one object.
     */
    public static <T> TagKey<T> create(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) {
        return new TagKey<>(registry, location);
    }

    public static <T> TagKey<T> m_203882_(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) {
        return create(registry, location);
    }

    /** Reads a tag from its id, written without the "#". */
    public static <T> Codec<TagKey<T>> codec(ResourceKey<? extends Registry<T>> registry) {
        return new Codec<>() {
            @Override public <J> DataResult<TagKey<T>> parse(DynamicOps<J> ops, J input) {
                return ops.getStringValue(input).flatMap(s -> {
                    ResourceLocation id = ResourceLocation.tryParse(s);
                    return id == null ? DataResult.error(() -> "Not a valid id: " + s) : DataResult.success(create(registry, id));
                });
            }
        };
    }

    public static <T> Codec<TagKey<T>> m_203886_(ResourceKey<? extends Registry<T>> registry) { return codec(registry); }
}
