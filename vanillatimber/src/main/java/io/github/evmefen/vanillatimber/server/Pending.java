package io.github.evmefen.vanillatimber.server;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.github.evmefen.vanillatimber.Timber;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.datafix.DataFixTypes;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.MinecraftServer;

/**
 * Items of falls that have not finished yet, persisted so interrupted falls can still return
 * their items after a crash.
 */
public final class Pending extends SavedData {
	/** Storage format revision. */
	static final int FORMAT = 1;

	/** One unfinished fall: its position and the items it still holds. */
	public static final class Entry {
		final double x, y, z;
		final List<ItemStack> items;
		private Pending owner;

		Entry(double x, double y, double z, List<ItemStack> items) {
			this.x = x;
			this.y = y;
			this.z = z;
			// The list is copied but the stacks are not, so drop can match the caller's stack
			// objects by identity.
			this.items = new ArrayList<>(items);
		}

		/** Removes one stack (matched by identity); closes the entry once it is empty. */
		void drop(ItemStack stack) {
			// Identity, not equality: an equal but distinct stack is not removed, and each call
			// removes at most one stack.
			for (int i = 0; i < items.size(); i++) if (items.get(i) == stack) {
				items.remove(i);
				if (items.isEmpty()) close();
				else if (owner != null) owner.setDirty();
				return;
			}
		}

		/** Removes this entry from its owner. */
		void close() {
			// Owner is cleared, so a second close does nothing and later drops no longer mark the
			// data dirty.
			if (owner == null) return;
			owner.entries.remove(this);
			owner.setDirty();
			owner = null;
		}
	}

	private static final Codec<Entry> ENTRY = RecordCodecBuilder.create(i -> i
			.group(
					Codec.DOUBLE.fieldOf("x").forGetter(e -> e.x),
					Codec.DOUBLE.fieldOf("y").forGetter(e -> e.y),
					Codec.DOUBLE.fieldOf("z").forGetter(e -> e.z),
					ItemStack.CODEC.listOf().fieldOf("items").forGetter(e -> e.items))
			.apply(i, Entry::new));
	private static final Codec<Pending> CODEC = RecordCodecBuilder.create(i -> i
			.group(
					Codec.INT.optionalFieldOf("format", FORMAT).forGetter(d -> FORMAT),
					ENTRY.listOf().optionalFieldOf("falls", List.of()).forGetter(d -> d.entries))
			.apply(i, (format, falls) -> new Pending(falls)));
	private static final SavedData.Factory<Pending> TYPE = new SavedData.Factory<>(() -> new Pending(List.of()), (tag, lookup) -> SavedCodec.load(CODEC, tag, lookup, () -> new Pending(List.of())), DataFixTypes.SAVED_DATA_COMMAND_STORAGE);

	/** Writes this data through {@link #CODEC}. */
	public CompoundTag save(CompoundTag tag, HolderLookup.Provider lookup) {
		return SavedCodec.save(CODEC, this, tag, lookup);
	}

	private final List<Entry> entries = new ArrayList<>();

	private Pending(List<Entry> saved) {
		for (Entry e : saved) {
			// Restored entries get their owner back, so drop and close still persist after a
			// reload.
			e.owner = this;
			entries.add(e);
		}
	}

	static Pending get(ServerLevel level) {
		return level.getDataStorage().computeIfAbsent(TYPE, "vanilla_timber_pending");
	}

	/** Opens an entry for a fall; {@code null} if there is nothing to keep (no items). */
	static Entry open(ServerLevel level, double x, double y, double z, List<ItemStack> stacks) {
		List<ItemStack> left = new ArrayList<>();
		// Empty stacks are never stored; a fall holding only empty stacks gets no entry.
		for (ItemStack s : stacks) if (!s.isEmpty()) left.add(s);
		if (left.isEmpty()) return null;
		Pending d = get(level);
		Entry e = new Entry(x, y, z, left);
		e.owner = d;
		d.entries.add(e);
		d.setDirty();
		return e;
	}

	/** Drops every pending entry's items at its own position, clears them and logs the counts. */
	static void returnAll(MinecraftServer server) {
		int items = 0, falls = 0;
		for (ServerLevel level : server.getAllLevels()) {
			Pending d = get(level);
			if (d.entries.isEmpty()) continue;
			for (Entry e : d.entries) {
				// load the chunk before spawning items into it
				level.getChunk(BlockPos.containing(e.x, e.y, e.z));
				for (ItemStack s : e.items) if (!s.isEmpty()) {
					items += s.getCount();
					ItemEntity item = new ItemEntity(level, e.x, e.y + 0.5, e.z, s, 0, 0.25, 0);
					item.setPickUpDelay(10);
					level.addFreshEntity(item);
				}
				falls++;
			}
			// Entries are cleared and marked dirty only after all their items have spawned in this
			// level.
			d.entries.clear();
			d.setDirty();
		}
		if (falls > 0) Timber.LOG.info("Timber: returned {} items from {} falls interrupted by a crash", items, falls);
	}

	/** Item counts by item id held by the level's pending falls. */
	public static Map<String, Integer> items(ServerLevel level) {
		Map<String, Integer> out = new TreeMap<>();
		// Keyed by registry id; the TreeMap keeps ids sorted, and equal items from several falls
		// are summed.
		for (Entry e : get(level).entries) for (ItemStack s : e.items) out.merge(BuiltInRegistries.ITEM.getKey(s.getItem()).toString(), s.getCount(), Integer::sum);
		return out;
	}

	/** The number of pending falls the level holds right now. */
	public static int falls(ServerLevel level) { return get(level).entries.size(); }
}
