// Stand-in for the host game: the integrated server, in the client's process, with one level. It starts (reloading
// the data packs, registering the commands) when asked or when the first client joins, ticks, saves its world's data
// into a WorldData that a later server can start from (and into the world's folder, when it has one), and stops; a tick
// that throws crashes it: it halts at once, with nothing saved since the last save.
package net.minecraft.server;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.UUIDUtil;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NumericTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.nbt.TagParser;
import net.minecraft.network.protocol.Packet;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.repository.PackRepository;
import net.minecraft.server.packs.resources.MultiPackResourceManager;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.players.GameProfileCache;
import net.minecraft.server.players.PlayerList;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.CommandStorage;
import net.minecraft.world.scores.Scoreboard;

import standin.LoaderEvents;

public class MinecraftServer {
    /**
     * What a world keeps between starts: its folder (null for a world kept in memory), the overworld's saved data by
     * name (the scoreboard among them, as "scoreboard"), the command storage, the ids of the data packs disabled in it,
     * and whether cheats are allowed in it (its host is then an operator). In its folder, the saved data is
     * data/NAME.snbt, the storage data/command_storage.snbt, the rest level.snbt
     * ({allowCommands:1b,DataPacks:{Disabled:["file/NAME"]}}), all in the game's text form (SNBT), and datapacks/NAME/
     * are its data packs.
     */
    public record WorldData(Path folder, Map<String, CompoundTag> overworldData, Map<String, CompoundTag> storage, Set<String> disabledPacks,
            boolean allowCommands) {
        public WorldData() { this(null, new HashMap<>(), new HashMap<>(), new HashSet<>(), false); }

        /** The world saved in that folder; an empty one where nothing is saved yet. */
        public static WorldData read(Path folder) {
            Path levelFile = folder.resolve("level.snbt");
            WorldData world;
            try (Stream<Path> files = Files.exists(folder.resolve("data")) ? Files.list(folder.resolve("data")) : Stream.empty()) {
                CompoundTag level = Files.exists(levelFile) ? TagParser.parseTag(Files.readString(levelFile)) : new CompoundTag();
                world = new WorldData(folder, new HashMap<>(), new HashMap<>(), new HashSet<>(), level.getInt("allowCommands") != 0);
                for (Tag t : level.getCompound("DataPacks").getList("Disabled", 8)) world.disabledPacks.add(t.getAsString());
                for (Path f : files.filter(f -> f.toString().endsWith(".snbt")).toList()) {
                    String name = f.getFileName().toString().replace(".snbt", "");
                    CompoundTag tag = TagParser.parseTag(Files.readString(f));
                    if (!name.equals("command_storage")) world.overworldData.put(name, tag);
                    else for (String id : tag.getAllKeys()) world.storage.put(id, tag.getCompound(id));
                }
            } catch (IOException | CommandSyntaxException e) {
                throw new IllegalStateException("Can't read the world in " + folder + ": " + e.getMessage(), e);
            }
            return world;
        }

        /** Writes the world into its folder, when it has one. */
        void write() {
            if (folder == null) return;
            CompoundTag storageTag = new CompoundTag(), packs = new CompoundTag(), level = new CompoundTag();
            storage.forEach(storageTag::put);
            ListTag disabled = new ListTag();
            for (String id : disabledPacks) disabled.add(new StringTag(id));
            packs.put("Disabled", disabled);
            level.put("allowCommands", new NumericTag((byte) 1, (byte) (allowCommands ? 1 : 0)));
            level.put("DataPacks", packs);
            try {
                Files.createDirectories(folder.resolve("data"));
                for (Map.Entry<String, CompoundTag> e : overworldData.entrySet()) Files.writeString(folder.resolve("data/" + e.getKey() + ".snbt"), e.getValue().toString());
                Files.writeString(folder.resolve("data/command_storage.snbt"), storageTag.toString());
                Files.writeString(folder.resolve("level.snbt"), level.toString());
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }

    private final WorldData world;
    private final HolderLookup.Provider registries = new HolderLookup.Provider() {};
    private final ServerLevel overworld;
    private final List<ClientPacketListener> connections = new ArrayList<>();
    private final PlayerList playerList = new PlayerList();
    private final GameProfileCache profileCache = new GameProfileCache();
    private final Commands commands = new Commands();
    private final Scoreboard scoreboard = new Scoreboard();
    private final CommandStorage commandStorage;
    private ServerFunctionManager functions;
    private final PackRepository packRepository = new PackRepository();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private int tickCount;
    private boolean started, running;

    public MinecraftServer() { this(new WorldData()); }

    /** A server on a world saved by an earlier one. */
    public MinecraftServer(WorldData world) {
        this.world = world;
        commandStorage = new CommandStorage(world.storage());
        overworld = new ServerLevel(this, world.overworldData());
        scoreboard.load(world.overworldData().getOrDefault("scoreboard", new CompoundTag()));
        packRepository.reload(world.folder(), world.disabledPacks());
    }

    public WorldData world() { return world; }

    public ServerLevel overworld() { return overworld; }
    public ServerLevel m_129783_() { return overworld(); }

    /** The level of that dimension; the stand-in has the overworld only. */
    public ServerLevel getLevel(ResourceKey<Level> dimension) { return dimension == Level.OVERWORLD ? overworld : null; }

    public Iterable<ServerLevel> getAllLevels() { return List.of(overworld); }

    public int getTickCount() { return tickCount; }
    public int m_129921_() { return getTickCount(); }

    public PlayerList getPlayerList() { return playerList; }
    public PlayerList m_6846_() { return getPlayerList(); }

    public GameProfileCache getProfileCache() { return profileCache; }

    public Commands getCommands() { return commands; }
    public Commands m_129892_() { return getCommands(); }

    /** The server itself as a command source, with every permission. */
    public CommandSourceStack createCommandSourceStack() { return new CommandSourceStack(this, null, 4, false); }
    public CommandSourceStack m_129893_() { return createCommandSourceStack(); }

    public Scoreboard getScoreboard() { return scoreboard; }
    public Scoreboard m_129896_() { return getScoreboard(); }

    public CommandStorage getCommandStorage() { return commandStorage; }
    public CommandStorage m_129897_() { return getCommandStorage(); }

    public ServerFunctionManager getFunctions() { return functions; }
    public ServerFunctionManager m_129890_() { return getFunctions(); }

    public PackRepository getPackRepository() { return packRepository; }

    public HolderLookup.Provider registryAccess() { return registries; }

    public boolean isRunning() { return running; }
    public boolean m_130010_() { return isRunning(); }

    /** A server of its own, not a client's; only a DedicatedServer is. */
    public boolean isDedicatedServer() { return false; }
    public boolean m_6982_() { return isDedicatedServer(); }

    /** Runs the task on the server's thread, before its next tick; from any thread. */
    public void execute(Runnable task) { tasks.add(task); }

    /** Runs the task on the server's thread, before its next tick; the future completes when it has run. */
    public CompletableFuture<Void> submit(Runnable task) { return CompletableFuture.runAsync(task, this::execute); }

    /** Stops the server (the game's own call to end it); the stand-in stops it at once, on its thread. */
    public void halt(boolean wait) { stop(); }
    public void m_7570_(boolean wait) { halt(wait); }

    /** Reloads the data packs for the mods' listeners, registers the commands, and tells the mods it started. */
    public void start() {
        if (started) return;
        started = running = true;
        loadData();
        LoaderEvents.registerCommands(commands.getDispatcher());
        LoaderEvents.serverStarted(this);
    }

    /** The data packs in use (the class path's data, then the world's packs) read by the functions, the block tags and the mods' listeners. */
    private MultiPackResourceManager loadData() {
        MultiPackResourceManager data = new MultiPackResourceManager(packRepository.getSelectedPacks());
        functions = new ServerFunctionManager(data);
        BuiltInRegistries.BLOCK.bindTags(data);
        PreparableReloadListener.PreparationBarrier barrier = CompletableFuture::completedFuture;
        ProfilerFiller profiler = new ProfilerFiller() {};
        for (PreparableReloadListener l : LoaderEvents.reloadListeners()) l.reload(barrier, data, profiler, profiler, Runnable::run, Runnable::run).join();
        return data;
    }

    /** As /reload does: the world's packs are looked for again (new ones are used unless disabled), the data is read again, the loader tells the mods. */
    public void reloadResources() {
        packRepository.reload(world.folder(), world.disabledPacks());
        LoaderEvents.dataReloaded(this, loadData());
    }

    /** A client joins (the server starts first): its player appears at (0.5, 1, 0.5) facing south and is ready to play. */
    public void connect(ClientPacketListener client) {
        // Players are named Player, Player2, ...
        connect(client, connections.isEmpty() ? "Player" : "Player" + (connections.size() + 1));
    }

    /** A client joins with its player's name. */
    public void connect(ClientPacketListener client, String name) {
        // The profile the client logs in with is known before the server starts.
        profileCache.add(new GameProfile(UUIDUtil.createOfflinePlayerUUID(name), name));
        start();
        connections.add(client);
        client.setServer(this);
        ServerPlayer player = new ServerPlayer(overworld, client, name);
        player.moveTo(0.5, 1, 0.5, 0, 0);
        overworld.players().add(player);
        playerList.getPlayers().add(player);
        // The host of a world that allows cheats is an operator.
        if (world.allowCommands() && connections.size() == 1) playerList.op(player.getGameProfile());
        LoaderEvents.join(this, player);
    }

    public void broadcast(Packet<ClientPacketListener> packet) {
        for (ClientPacketListener c : connections) c.send(packet);
    }

    public void tickServer(BooleanSupplier haveTime) {
        if (!running) return;
        try {
            for (Runnable t; (t = tasks.poll()) != null; ) t.run();
            for (ServerPlayer p : new ArrayList<>(playerList.getPlayers())) p.connection.tick();
            tickCount++;
            overworld.tick(haveTime);
            LoaderEvents.serverTickEnd(this);
        } catch (RuntimeException e) {
            running = false;
            System.out.println("the server crashed: " + e);
        }
    }

    /** Writes the levels' changed saved data into the world (the game does so every few minutes and when it stops). */
    public void saveEverything() {
        overworld.getDataStorage().save();
        world.overworldData().put("scoreboard", scoreboard.save());
        world.write();
    }

    /** The players leave, the mods are told, and the world is saved. */
    public void stop() {
        if (!running) return;
        LoaderEvents.serverStopping(this);
        for (ServerPlayer p : new ArrayList<>(playerList.getPlayers())) {
            LoaderEvents.leave(this, p);
            playerList.getPlayers().remove(p);
            overworld.players().remove(p);
        }
        saveEverything();
        running = false;
        LoaderEvents.serverStopped(this);
    }
}
