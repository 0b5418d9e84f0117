package io.github.evmefen.vanillatimber.server;

import com.mojang.authlib.GameProfile;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.github.evmefen.vanillatimber.Timber;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.Level;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.Scoreboard;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.util.datafix.DataFixTypes;
import net.minecraft.world.entity.Marker;
import net.minecraft.resources.RegistryOps;
import net.minecraft.core.HolderLookup;
import net.minecraft.world.entity.Display;
import net.minecraft.world.scores.PlayerScoreEntry;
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
public final class Migrate extends SavedData {
	/** Placed-log positions as 1.3.x stored them: dimension letter → chunk → {@code "x,y,z"} keys. */
	private static final ResourceLocation PLACED = ResourceLocation.fromNamespaceAndPath("timber", "placed");

	/** The command storages 1.3.x used; emptied after migration. */
	private static final List<ResourceLocation> STORAGES = List.of(
			PLACED,
			timber("types"), timber("curve"), timber("menu"), timber("op"), timber("anim"));

	private static ResourceLocation timber(String path) {
		return ResourceLocation.fromNamespaceAndPath("timber", path);
	}

	/** Objective and tag prefix the 1.3.x version used. */
	private static final String PREFIX = "timber.";
	/** A file whose presence identifies the 1.3.x data pack. */
	private static final ResourceLocation PACK_TICK = ResourceLocation.fromNamespaceAndPath("timber", "function/tick.mcfunction");
	/** The same file in the folder layout of game versions before 1.21, which an old pack may still have. */
	private static final ResourceLocation PACK_TICK_OLD = ResourceLocation.fromNamespaceAndPath("timber", "functions/tick.mcfunction");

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
	private static final SavedData.Factory<Migrate> TYPE = new SavedData.Factory<>(() -> new Migrate(""), (tag, lookup) -> SavedCodec.load(CODEC, tag, lookup, () -> new Migrate("")), DataFixTypes.SAVED_DATA_COMMAND_STORAGE);
	/** Name of the disabled pack operators have not been told about yet; empty when none. */
	private String notice;

	/** Writes this data through {@link #CODEC}. */
	public CompoundTag save(CompoundTag tag, HolderLookup.Provider lookup) {
		return SavedCodec.save(CODEC, this, tag, lookup);
	}

	/** Old entities found on load, removed on the next tick. */
	private static final ArrayDeque<Entity> QUEUE = new ArrayDeque<>();

	private Migrate(String notice) { this.notice = notice; }

	private static Migrate get(MinecraftServer server) {
		return server.overworld().getDataStorage().computeIfAbsent(TYPE, "vanilla_timber_migrate");
	}

	/** Forgets queued entities when the server stops. */
	static void stopping() { QUEUE.clear(); }

	/** Called on every entity load. */
	static void entityLoad(Entity entity) {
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
	static void join(MinecraftServer server, ServerPlayer p) {
		if (inert) return;
		// The tag set is copied because tags are removed while iterating it.
		for (String t : new ArrayList<>(p.getTags())) if (t.startsWith(PREFIX)) p.removeTag(t);
		tell(server, p);
	}

	/** Whether this entity still carries 1.3.x {@code timber.} tags (marker or block display). */
	private static boolean old(Entity e) {
		// Only these two entity kinds are considered; any other entity with a timber. tag is kept.
		if (!(e instanceof Marker) && !(e instanceof Display.BlockDisplay)) return false;
		for (String t : e.getTags()) if (t.startsWith(PREFIX)) return true;
		return false;
	}

	/**
	 * Migrates 1.3.x data if any is found: imports placed logs, converts configuration and toggle
	 * scores, clears objectives and storages, removes old entities and disables the old data pack.
	 */
	static void start(MinecraftServer server) {
		if (inert) return;
		Scoreboard sb = server.getScoreboard();
		CompoundTag metaNow = server.getCommandStorage().get(Api.META);
		// A missing version_id gives -1, so its absence alone never counts as 1.3.x data; only a
		// stored id from 0 to 19999 does.
		int versionId = metaNow.contains("version_id", 99) ? metaNow.getInt("version_id") : -1;
		String pack = oldPack(server);
		// Any single sign of 1.3.x is enough: an old version id, either old objective, a non-empty
		// placed storage or an enabled old pack.
		boolean found = versionId >= 0 && versionId < 20000
				|| sb.getObjective(PREFIX + "config") != null
				|| sb.getObjective(PREFIX + "off") != null
				|| !server.getCommandStorage().get(PLACED).isEmpty()
				|| pack != null;
		// nothing from 1.3.x: only clear queued entities
		if (!found) { drain(server); return; }

		// The "version" entry is dropped from the meta storage only while the old pack is still
		// enabled; otherwise meta is left untouched.
		if (pack != null) {
			CompoundTag meta = server.getCommandStorage().get(Api.META);
			meta.remove("version");
			server.getCommandStorage().set(Api.META, meta);
		}
		int placed = 0, other = 0;
		CompoundTag stored = server.getCommandStorage().get(PLACED);
		for (String dim : stored.getAllKeys()) {
			if (!(stored.get(dim) instanceof CompoundTag chunks)) continue;
			// A dimension letter other than o, n or e leaves level null, so every key under it is
			// counted in other and not imported.
			ServerLevel level = switch (dim) {
				case "o" -> server.overworld();
				case "n" -> server.getLevel(Level.NETHER);
				case "e" -> server.getLevel(Level.END);
				default -> null;
			};
			for (String chunk : chunks.getAllKeys()) {
				if (!(chunks.get(chunk) instanceof CompoundTag keys)) continue;
				for (String key : keys.getAllKeys()) {
					BlockPos pos = parse(key);
					// Unparsable keys land in the same other count as keys of an unknown or
					// missing level.
					if (level == null || pos == null) { other++; continue; }
					Placed.add(level, pos);
					placed++;
				}
			}
		}

		int config = 0;
		Objective scores = sb.getObjective(PREFIX + "config");
		if (scores != null) for (PlayerScoreEntry e : sb.listPlayerScores(scores)) {
			String owner = e.owner();
			int value = e.value();
			// A leading "#" is stripped, so "#name" and "name" set the same option; names
			// Config.Key does not know are skipped uncounted.
			Config.Key key = Config.Key.of(owner.startsWith("#") ? owner.substring(1) : owner);
			// an already authored option keeps its value
			if (key == null || Config.authored(key)) continue;
			Config.set(key, value);
			config++;
		}
		int toggles = 0, unknown = 0;
		Objective off = sb.getObjective(PREFIX + "off");
		if (off != null) for (PlayerScoreEntry e : sb.listPlayerScores(off)) {
			String owner = e.owner();
			// Only a score of exactly 1 marks a player as toggled off; any other value is skipped
			// and not counted.
			if (e.value() != 1) continue;
			UUID id = uuid(server, owner);
			if (id == null) { Timber.LOG.warn("Timber: 1.3.x toggle of unknown player {} not imported", owner); unknown++; continue; }
			Players.setEnabled(server, id, false);
			toggles++;
		}
		// The objective list is copied because objectives are removed while it is walked.
		for (Objective o : new ArrayList<>(sb.getObjectives())) if (o.getName().startsWith(PREFIX)) sb.removeObjective(o);
		// This empties PLACED too, so it must stay after the import loop above, which reads that
		// storage.
		for (ResourceLocation storage : STORAGES) server.getCommandStorage().set(storage, new CompoundTag());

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
			state.setDirty();
			server.getCommands().performPrefixedCommand(server.createCommandSourceStack().withSuppressedOutput(),
					"datapack disable \"" + pack.replace("\\", "\\\\").replace("\"", "\\\"") + "\"");
			// tell operators who are already online
			for (ServerPlayer p : server.getPlayerList().getPlayers()) tell(server, p);
		}
	}

	/** Parses a 1.3.x placed-position key: three integers separated by {@code ,}, whitespace trimmed. */
	private static BlockPos parse(String key) {
		String[] p = key.split(",");
		if (p.length != 3) return null;
		try {
			return new BlockPos(Integer.parseInt(p[0].trim()), Integer.parseInt(p[1].trim()), Integer.parseInt(p[2].trim()));
		} catch (NumberFormatException e) { return null; }
	}

	/**
	 * The UUID a 1.3.x score owner names — taken from the online player when there is one, looked
	 * up in the user cache otherwise; null when unknown.
	 */
	private static UUID uuid(MinecraftServer server, String name) {
		ServerPlayer online = server.getPlayerList().getPlayerByName(name);
		if (online != null) return online.getUUID();
		return server.getProfileCache().get(name).map(GameProfile::getId).orElse(null);
	}

	/** The id of an enabled file pack that contains the 1.3.x tick function, or null when there is none. */
	private static String oldPack(MinecraftServer server) {
		for (Pack p : server.getPackRepository().getSelectedPacks()) {
			// Only packs whose id starts with "file/" are opened; other packs never count as the
			// old pack.
			if (!p.getId().startsWith("file/")) continue;
			// Opened resources are closed in finally, also when the tick file is found and the
			// method returns early.
			List<PackResources> opened = List.of(p.open());
			try {
				for (PackResources r : opened) if (r.getResource(PackType.SERVER_DATA, PACK_TICK) != null || r.getResource(PackType.SERVER_DATA, PACK_TICK_OLD) != null) return p.getId();
			} finally {
				for (PackResources r : opened) r.close();
			}
		}
		return null;
	}

	/** Tells an operator that the old pack was disabled, then clears the notice. */
	private static void tell(MinecraftServer server, ServerPlayer player) {
		Migrate state = get(server);
		// Non-operators leave the notice pending; the first operator to see it clears it for
		// everyone.
		if (state.notice.isEmpty() || !server.getPlayerList().isOp(player.getGameProfile())) return;
		Say.chat(player, Component.literal("\ud83e\ude93 Timber 2.0 replaced the Timber 1.3 data pack ")
				.withStyle(ChatFormatting.GOLD)
				.append(Component.literal("(" + state.notice + "): its settings, placed-log record and unfinished falls were carried over and the pack was disabled. You can delete the pack from the world's datapacks folder.")
						.withStyle(ChatFormatting.GRAY)));
		state.notice = "";
		state.setDirty();
	}

	/**
	 * Removes all queued old entities: controllers drop the loot stored in their data as item
	 * entities at their position.
	 *
	 * @return {@code [controllers, items, removed]}
	 */
	private static int[] drain(MinecraftServer server) {
		int controllers = 0, items = 0, removed = 0;
		Entity e;
		while ((e = QUEUE.poll()) != null) {
			// Entities already removed or not in a server level are skipped and not counted.
			if (e.isRemoved() || !(e.level() instanceof ServerLevel level)) continue;
			// Only tagged controllers drop loot; every other queued entity is just removed.
			if (e instanceof Marker && e.getTags().contains(PREFIX + "ctl")) {
				List<ItemStack> loot = loot(server, e.saveWithoutId(new CompoundTag()).getCompound("data"));
				for (ItemStack s : loot) {
					// Items appear half a block above the controller with a small upward push and
					// a 10-tick pickup delay.
					ItemEntity item = new ItemEntity(level, e.getX(), e.getY() + 0.5, e.getZ(), s, 0, 0.25, 0);
					item.setPickUpDelay(10);
					level.addFreshEntity(item);
					// Counts items, not stacks: one stack of 16 adds 16.
					items += s.getCount();
				}
				controllers++;
			}
			e.discard();
			removed++;
		}
		return new int[] { controllers, items, removed };
	}

	/**
	 * Reads item lists out of a 1.3.x entity's data tag: {@code drops} holds
	 * {@code Item}-wrapped stacks, {@code ldrops} holds loose ones.
	 */
	public static List<ItemStack> loot(MinecraftServer server, CompoundTag data) {
		List<ItemStack> out = new ArrayList<>();
		RegistryOps<Tag> ops = server.registryAccess().createSerializationContext(NbtOps.INSTANCE);
		for (Tag t : data.getList("drops", 10)) {
			// Entries of drops without an Item compound, and stacks that fail to parse, are
			// dropped silently.
			if (t instanceof CompoundTag c && c.get("Item") instanceof CompoundTag item) ItemStack.CODEC.parse(ops, item).result().ifPresent(out::add);
		}
		for (Tag t : data.getList("ldrops", 10)) {
			ItemStack.CODEC.parse(ops, t).result().ifPresent(out::add);
		}
		// Empty stacks are dropped, so callers never spawn air.
		out.removeIf(ItemStack::isEmpty);
		return out;
	}
}
