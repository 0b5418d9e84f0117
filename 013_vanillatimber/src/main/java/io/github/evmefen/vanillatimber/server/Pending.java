package io.github.evmefen.vanillatimber.server;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.github.evmefen.vanillatimber.Timber;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.minecraft.class_1542;
import net.minecraft.class_1799;
import net.minecraft.class_18;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_3218;
import net.minecraft.class_4284;
import net.minecraft.class_7225;
import net.minecraft.class_7923;
import net.minecraft.server.MinecraftServer;

/**
 * Items of falls that have not finished yet, persisted so interrupted falls can still return
 * their items after a crash.
 */
public final class Pending extends class_18 {
	/** Storage format revision. */
	static final int FORMAT = 1;

	/** One unfinished fall: its position and the items it still holds. */
	public static final class Entry {
		final double x, y, z;
		final List<class_1799> items;
		private Pending owner;

		Entry(double x, double y, double z, List<class_1799> items) {
			this.x = x;
			this.y = y;
			this.z = z;
			// The list is copied but the stacks are not, so drop can match the caller's stack
			// objects by identity.
			this.items = new ArrayList<>(items);
		}

		/** Removes one stack (matched by identity); closes the entry once it is empty. */
		void drop(class_1799 stack) {
			// Identity, not equality: an equal but distinct stack is not removed, and each call
			// removes at most one stack.
			for (int i = 0; i < items.size(); i++) if (items.get(i) == stack) {
				items.remove(i);
				if (items.isEmpty()) close();
				else if (owner != null) owner.method_80();
				return;
			}
		}

		/** Removes this entry from its owner. */
		void close() {
			// Owner is cleared, so a second close does nothing and later drops no longer mark the
			// data dirty.
			if (owner == null) return;
			owner.entries.remove(this);
			owner.method_80();
			owner = null;
		}
	}

	private static final Codec<Entry> ENTRY = RecordCodecBuilder.create(i -> i
			.group(
					Codec.DOUBLE.fieldOf("x").forGetter(e -> e.x),
					Codec.DOUBLE.fieldOf("y").forGetter(e -> e.y),
					Codec.DOUBLE.fieldOf("z").forGetter(e -> e.z),
					class_1799.field_24671.listOf().fieldOf("items").forGetter(e -> e.items))
			.apply(i, Entry::new));
	private static final Codec<Pending> CODEC = RecordCodecBuilder.create(i -> i
			.group(
					Codec.INT.optionalFieldOf("format", FORMAT).forGetter(d -> FORMAT),
					ENTRY.listOf().optionalFieldOf("falls", List.of()).forGetter(d -> d.entries))
			.apply(i, (format, falls) -> new Pending(falls)));
	private static final class_18.class_8645<Pending> TYPE = new class_18.class_8645<>(() -> new Pending(List.of()), (tag, lookup) -> SavedCodec.load(CODEC, tag, lookup, () -> new Pending(List.of())), class_4284.field_45077);

	/** Writes this data through {@link #CODEC}. */
	public class_2487 method_75(class_2487 tag, class_7225.class_7874 lookup) {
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

	static Pending get(class_3218 level) {
		return level.method_17983().method_17924(TYPE, "vanilla_timber_pending");
	}

	/** Opens an entry for a fall; {@code null} if there is nothing to keep (no items). */
	static Entry open(class_3218 level, double x, double y, double z, List<class_1799> stacks) {
		List<class_1799> left = new ArrayList<>();
		// Empty stacks are never stored; a fall holding only empty stacks gets no entry.
		for (class_1799 s : stacks) if (!s.method_7960()) left.add(s);
		if (left.isEmpty()) return null;
		Pending d = get(level);
		Entry e = new Entry(x, y, z, left);
		e.owner = d;
		d.entries.add(e);
		d.method_80();
		return e;
	}

	/** Drops every pending entry's items at its own position, clears them and logs the counts. */
	static void returnAll(MinecraftServer server) {
		int items = 0, falls = 0;
		for (class_3218 level : server.method_3738()) {
			Pending d = get(level);
			if (d.entries.isEmpty()) continue;
			for (Entry e : d.entries) {
				// load the chunk before spawning items into it
				level.method_22350(class_2338.method_49637(e.x, e.y, e.z));
				for (class_1799 s : e.items) if (!s.method_7960()) {
					items += s.method_7947();
					class_1542 item = new class_1542(level, e.x, e.y + 0.5, e.z, s, 0, 0.25, 0);
					item.method_6982(10);
					level.method_8649(item);
				}
				falls++;
			}
			// Entries are cleared and marked dirty only after all their items have spawned in this
			// level.
			d.entries.clear();
			d.method_80();
		}
		if (falls > 0) Timber.LOG.info("Timber: returned {} items from {} falls interrupted by a crash", items, falls);
	}

	/** Item counts by item id held by the level's pending falls. */
	public static Map<String, Integer> items(class_3218 level) {
		Map<String, Integer> out = new TreeMap<>();
		// Keyed by registry id; the TreeMap keeps ids sorted, and equal items from several falls
		// are summed.
		for (Entry e : get(level).entries) for (class_1799 s : e.items) out.merge(class_7923.field_41178.method_10221(s.method_7909()).toString(), s.method_7947(), Integer::sum);
		return out;
	}

	/** The number of pending falls the level holds right now. */
	public static int falls(class_3218 level) { return get(level).entries.size(); }
}
