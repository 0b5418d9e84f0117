package io.github.evmefen.vanillatimber.server;

import com.mojang.serialization.Codec;

import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.RegistryOps;
import net.minecraft.util.datafix.DataFixTypes;

/**
 * Codec based load and save for saved data, through NBT ops, or registry ops when a lookup is given.
 */
final class SavedCodec {
    private SavedCodec() {}

    /**
     * Decodes {@code tag} with {@code codec}, or returns the fallback's value when decoding fails.
     * {@code lookup} may be null.
     */
    static <T> T load(Codec<T> codec, CompoundTag tag, HolderLookup.Provider lookup, Supplier<T> fallback) {
        // Any decode error discards even a partial result and falls back.
        return codec.parse(ops(lookup), tag).result().orElseGet(fallback);
    }

    /**
     * Encodes {@code value} and merges it into {@code out} when it encodes to a compound; returns
     * {@code out}. {@code lookup} may be null.
     */
    static <T> CompoundTag save(Codec<T> codec, T value, CompoundTag out, HolderLookup.Provider lookup) {
        // A failed encode leaves out unchanged, so the save writes the tag as it was passed in.
        Tag encoded = codec.encodeStart(ops(lookup), value).result().orElse(null);
        if (encoded instanceof CompoundTag compound) {
            // Merging keeps the keys already in out and overwrites those the codec writes.
            out.m_128391_(compound);
        }
        return out;
    }

    private static com.mojang.serialization.DynamicOps<Tag> ops(HolderLookup.Provider lookup) {
        // A lookup switches to registry-aware ops. Without one, plain NBT ops are used.
        return lookup == null
                ? NbtOps.f_128958_
                : RegistryOps.m_255058_(
                        NbtOps.f_128958_, lookup);
    }
    /**
     * Constructor, reader and data fix type of one kind of saved data; {@link #load} reads without a
     * registry lookup.
     */
    record Factory<T>(Supplier<T> create, BiFunction<CompoundTag, HolderLookup.Provider, T> read, DataFixTypes fix) {
        Function<CompoundTag, T> load() {
            // The lookup is always null here, so readers built from this use plain NBT ops.
            return tag -> read.apply(tag, null);
        }
    }
}
