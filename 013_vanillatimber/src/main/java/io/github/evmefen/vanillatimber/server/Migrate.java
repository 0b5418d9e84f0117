package io.github.evmefen.vanillatimber.server;

import com.mojang.authlib.GameProfile;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.github.evmefen.vanillatimber.Timber;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.class_124;
import net.minecraft.class_1297;
import net.minecraft.class_1542;
import net.minecraft.class_1799;
import net.minecraft.class_18;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2509;
import net.minecraft.class_2520;
import net.minecraft.class_2561;
import net.minecraft.class_266;
import net.minecraft.class_269;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3262;
import net.minecraft.class_3264;
import net.minecraft.class_3288;
import net.minecraft.class_4284;
import net.minecraft.class_6335;
import net.minecraft.class_6903;
import net.minecraft.class_7225;
import net.minecraft.class_8113;
import net.minecraft.class_9011;
import net.minecraft.server.MinecraftServer;

/**
 * Carries a world from Timber 1.3.x to 2.0.
 *
 * <ul>
 * <li>every 1.3.x placed log imports into the 2.0 world data ({@link Placed}),</li>
 * <li>1.3.x configuration scores load into {@link Config}, unless the key is already authored,</li>
 * <li>1.3.x toggle scores load into {@link Players}, keyed by resolved profile UUID,</li>
 * <li>old controllers drop their stored loot and old tagged entities are removed,</li>
 * <li>the old scoreboard objectives and command storages are cleared,</li>
 * <li>an enabled 1.3.x data pack is disabled in this world and operators are told in chat.</li>
 * </ul>
 */
public final class Migrate extends class_18 {
	/** Placed-log positions as 1.3.x stored them: dimension letter → chunk → {@code "x,y,z"} keys. */
	private static final class_2960 PLACED = class_2960.method_60655("timber", "placed");

	/** The command storages 1.3.x used; emptied after migration. */
	private static final List<class_2960> STORAGES = List.of(
			PLACED,
			timber("types"), timber("curve"), timber("menu"), timber("op"), timber("anim"));

	private static class_2960 timber(String path) {
		return class_2960.method_60655("timber", path);
	}

	/** Objective and tag prefix the 1.3.x version used. */
	private static final String PREFIX = "timber.";
	/** A file whose presence identifies the 1.3.x data pack. */
	private static final class_2960 PACK_TICK = class_2960.method_60655("timber", "function/tick.mcfunction");

	/** When set, migration does nothing. */
	public static volatile boolean inert;
	/** How many migrations have run. */
	public static volatile int runs;
	/** Summary of the last migration. */
	public static volatile String summary;

	/** Saves the pending notice. */
	private static final Codec<Migrate> CODEC = RecordCodecBuilder.create(i -> i
			.group(Codec.STRING.optionalFieldOf("notice", "").forGetter(d -> d.notice))
			.apply(i, Migrate::new));
	private static final class_18.class_8645<Migrate> TYPE = new class_18.class_8645<>(() -> new Migrate(""), (tag, lookup) -> SavedCodec.load(CODEC, tag, lookup, () -> new Migrate("")), class_4284.field_45077);
	/** Name of the disabled pack operators have not been told about yet; empty when none. */
	private String notice;

	/** Writes this data through {@link #CODEC}. */
	public class_2487 method_75(class_2487 tag, class_7225.class_7874 lookup) {
		return SavedCodec.save(CODEC, this, tag, lookup);
	}

	/** Old entities found on load, removed on the next tick. */
	private static final ArrayDeque<class_1297> QUEUE = new ArrayDeque<>();

	private Migrate(String notice) { this.notice = notice; }

	private static Migrate get(MinecraftServer server) {
		return server.method_30002().method_17983().method_17924(TYPE, "vanilla_timber_migrate");
	}

	/** Forgets queued entities when the server stops. */
	static void stopping() { QUEUE.clear(); }

	/** Called on every entity load. */
	static void entityLoad(class_1297 entity) {
		// Old entities are only queued here; removal waits for the next tick or migration.
		if (!inert && old(entity)) QUEUE.add(entity);
	}

	/** Removes queued old entities, and logs if anything moved. */
	static void tick(MinecraftServer server) {
		if (inert || QUEUE.isEmpty()) return;
		int[] c = drain(server);
		// c holds controllers, items and removed entities; a drain that only touched controllers
		// with no loot logs nothing.
		if (c[1] > 0 || c[2] > 0) Timber.LOG.info("Timber: removed {} old entities, {} controllers returned {} items", c[2], c[0], c[1]);
	}

	/** Clears a joining player's 1.3.x tags and shows the pending pack notice. */
	static void join(MinecraftServer server, class_3222 p) {
		if (inert) return;
		// The tag set is copied because tags are removed while iterating it.
		for (String t : new ArrayList<>(p.method_5752())) if (t.startsWith(PREFIX)) p.method_5738(t);
		tell(server, p);
	}

	/** Whether this entity still carries 1.3.x {@code timber.} tags (marker or block display). */
	private static boolean old(class_1297 e) {
		// Only these two entity kinds are considered; any other entity with a timber. tag is kept.
		if (!(e instanceof class_6335) && !(e instanceof class_8113.class_8115)) return false;
		for (String t : e.method_5752()) if (t.startsWith(PREFIX)) return true;
		return false;
	}

	/**
	 * Migrates 1.3.x data if any is found: imports placed logs, converts configuration and toggle
	 * scores, clears objectives and storages, removes old entities and disables the old data pack.
	 */
	static void start(MinecraftServer server) {
		if (inert) return;
		class_269 sb = server.method_3845();
		class_2487 metaNow = server.method_22827().method_22546(Api.META);
		// A missing version_id gives -1, so its absence alone never counts as 1.3.x data; only a
		// stored id from 0 to 19999 does.
		int versionId = metaNow.method_10573("version_id", 99) ? metaNow.method_10550("version_id") : -1;
		String pack = oldPack(server);
		// Any single sign of 1.3.x is enough: an old version id, either old objective, a non-empty
		// placed storage or an enabled old pack.
		boolean found = versionId >= 0 && versionId < 20000
				|| sb.method_1170(PREFIX + "config") != null
				|| sb.method_1170(PREFIX + "off") != null
				|| !server.method_22827().method_22546(PLACED).method_33133()
				|| pack != null;
		// nothing from 1.3.x: only clear queued entities
		if (!found) { drain(server); return; }

		// The "version" entry is dropped from the meta storage only while the old pack is still
		// enabled; otherwise meta is left untouched.
		if (pack != null) {
			class_2487 meta = server.method_22827().method_22546(Api.META);
			meta.method_10551("version");
			server.method_22827().method_22547(Api.META, meta);
		}
		int placed = 0, other = 0;
		class_2487 stored = server.method_22827().method_22546(PLACED);
		for (String dim : stored.method_10541()) {
			if (!(stored.method_10580(dim) instanceof class_2487 chunks)) continue;
			// A dimension letter other than o, n or e leaves level null, so every key under it is
			// counted in other and not imported.
			class_3218 level = switch (dim) {
				case "o" -> server.method_30002();
				case "n" -> server.method_3847(class_1937.field_25180);
				case "e" -> server.method_3847(class_1937.field_25181);
				default -> null;
			};
			for (String chunk : chunks.method_10541()) {
				if (!(chunks.method_10580(chunk) instanceof class_2487 keys)) continue;
				for (String key : keys.method_10541()) {
					class_2338 pos = parse(key);
					// Unparsable keys land in the same other count as keys of an unknown or
					// missing level.
					if (level == null || pos == null) { other++; continue; }
					Placed.add(level, pos);
					placed++;
				}
			}
		}

		int config = 0;
		class_266 scores = sb.method_1170(PREFIX + "config");
		if (scores != null) for (class_9011 e : sb.method_1184(scores)) {
			String owner = e.comp_2127();
			int value = e.comp_2128();
			// A leading "#" is stripped, so "#name" and "name" set the same option; names
			// Config.Key does not know are skipped uncounted.
			Config.Key key = Config.Key.of(owner.startsWith("#") ? owner.substring(1) : owner);
			// an already authored option keeps its value
			if (key == null || Config.authored(key)) continue;
			Config.set(key, value);
			config++;
		}
		int toggles = 0, unknown = 0;
		class_266 off = sb.method_1170(PREFIX + "off");
		if (off != null) for (class_9011 e : sb.method_1184(off)) {
			String owner = e.comp_2127();
			// Only a score of exactly 1 marks a player as toggled off; any other value is skipped
			// and not counted.
			if (e.comp_2128() != 1) continue;
			UUID id = uuid(server, owner);
			if (id == null) { Timber.LOG.warn("Timber: 1.3.x toggle of unknown player {} not imported", owner); unknown++; continue; }
			Players.setEnabled(server, id, false);
			toggles++;
		}
		// The objective list is copied because objectives are removed while it is walked.
		for (class_266 o : new ArrayList<>(sb.method_1151())) if (o.method_1113().startsWith(PREFIX)) sb.method_1194(o);
		// This empties PLACED too, so it must stay after the import loop above, which reads that
		// storage.
		for (class_2960 storage : STORAGES) server.method_22827().method_22547(storage, new class_2487());

		// Entities queued on load are removed here, so the summary can include their counts.
		int[] c = drain(server);
		runs++;
		summary = "Timber: migrated a 1.3.x world: " + placed + " placed logs ("
				+ other + " in other dimensions skipped), " + config + " config keys, " + toggles
				+ " toggles (" + unknown + " unknown players), "
				+ c[0] + " controllers returned " + c[1] + " items, " + c[2] + " entities removed"
				+ ", pack " + (pack == null ? "was not enabled" : pack + " disabled");
		Timber.LOG.info(summary);
		if (pack != null) {
			// remember the pack for the notice, then disable it in this world
			Migrate state = get(server);
			state.notice = pack;
			state.method_80();
			server.method_3734().method_44252(server.method_3739().method_9217(),
					"datapack disable \"" + pack.replace("\\", "\\\\").replace("\"", "\\\"") + "\"");
			// tell operators who are already online
			for (class_3222 p : server.method_3760().method_14571()) tell(server, p);
		}
	}

	/** Parses a 1.3.x placed-position key: three integers separated by {@code ,}, whitespace trimmed. */
	private static class_2338 parse(String key) {
		String[] p = key.split(",");
		if (p.length != 3) return null;
		try {
			return new class_2338(Integer.parseInt(p[0].trim()), Integer.parseInt(p[1].trim()), Integer.parseInt(p[2].trim()));
		} catch (NumberFormatException e) { return null; }
	}

	/**
	 * The UUID a 1.3.x score owner names — taken from the online player when there is one, looked
	 * up in the user cache otherwise; null when unknown.
	 */
	private static UUID uuid(MinecraftServer server, String name) {
		class_3222 online = server.method_3760().method_14566(name);
		if (online != null) return online.method_5667();
		return server.method_3793().method_14515(name).map(GameProfile::getId).orElse(null);
	}

	/** The id of an enabled file pack that contains the 1.3.x tick function, or null when there is none. */
	private static String oldPack(MinecraftServer server) {
		for (class_3288 p : server.method_3836().method_14444()) {
			// Only packs whose id starts with "file/" are opened; other packs never count as the
			// old pack.
			if (!p.method_14463().startsWith("file/")) continue;
			// Opened resources are closed in finally, also when the tick file is found and the
			// method returns early.
			List<class_3262> opened = List.of(p.method_14458());
			try {
				for (class_3262 r : opened) if (r.method_14405(class_3264.field_14190, PACK_TICK) != null) return p.method_14463();
			} finally {
				for (class_3262 r : opened) r.close();
			}
		}
		return null;
	}

	/** Tells an operator that the old pack was disabled, then clears the notice. */
	private static void tell(MinecraftServer server, class_3222 player) {
		Migrate state = get(server);
		// Non-operators leave the notice pending; the first operator to see it clears it for
		// everyone.
		if (state.notice.isEmpty() || !server.method_3760().method_14569(player.method_7334())) return;
		Say.chat(player, class_2561.method_43470("\ud83e\ude93 Timber 2.0 replaced the Timber 1.3 data pack ")
				.method_27692(class_124.field_1065)
				.method_10852(class_2561.method_43470("(" + state.notice + "): its settings, placed-log record and unfinished falls were carried over and the pack was disabled. You can delete the pack from the world's datapacks folder.")
						.method_27692(class_124.field_1080)));
		state.notice = "";
		state.method_80();
	}

	/**
	 * Removes all queued old entities: controllers drop the loot stored in their data as item
	 * entities at their position.
	 *
	 * @return {@code [controllers, items, removed]}
	 */
	private static int[] drain(MinecraftServer server) {
		int controllers = 0, items = 0, removed = 0;
		class_1297 e;
		while ((e = QUEUE.poll()) != null) {
			// Entities already removed or not in a server level are skipped and not counted.
			if (e.method_31481() || !(e.method_37908() instanceof class_3218 level)) continue;
			// Only tagged controllers drop loot; every other queued entity is just removed.
			if (e instanceof class_6335 && e.method_5752().contains(PREFIX + "ctl")) {
				List<class_1799> loot = loot(server, e.method_5647(new class_2487()).method_10562("data"));
				for (class_1799 s : loot) {
					// Items appear half a block above the controller with a small upward push and
					// a 10-tick pickup delay.
					class_1542 item = new class_1542(level, e.method_23317(), e.method_23318() + 0.5, e.method_23321(), s, 0, 0.25, 0);
					item.method_6982(10);
					level.method_8649(item);
					// Counts items, not stacks: one stack of 16 adds 16.
					items += s.method_7947();
				}
				controllers++;
			}
			e.method_31472();
			removed++;
		}
		return new int[] { controllers, items, removed };
	}

	/**
	 * Reads item lists out of a 1.3.x entity's data tag: {@code drops} holds
	 * {@code Item}-wrapped stacks, {@code ldrops} holds loose ones.
	 */
	public static List<class_1799> loot(MinecraftServer server, class_2487 data) {
		List<class_1799> out = new ArrayList<>();
		class_6903<class_2520> ops = server.method_30611().method_57093(class_2509.field_11560);
		for (class_2520 t : data.method_10554("drops", 10)) {
			// Entries of drops without an Item compound, and stacks that fail to parse, are
			// dropped silently.
			if (t instanceof class_2487 c && c.method_10580("Item") instanceof class_2487 item) class_1799.field_24671.parse(ops, item).result().ifPresent(out::add);
		}
		for (class_2520 t : data.method_10554("ldrops", 10)) {
			class_1799.field_24671.parse(ops, t).result().ifPresent(out::add);
		}
		// Empty stacks are dropped, so callers never spawn air.
		out.removeIf(class_1799::method_7960);
		return out;
	}
}
