// Stand-in for the host game: the integrated server, in the client's process, with one level. It starts (reloading
// the data packs, registering the commands) when asked or when the first client joins, ticks, saves its world's data
// into a WorldData that a later server can start from, and stops; a tick that throws crashes it: it halts at once,
// with nothing saved since the last save.
package net.minecraft.server;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.CompletableFuture;
import java.util.function.BooleanSupplier;

import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientboundBlockUpdatePacket;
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
    /** What a world keeps between starts: each level's saved data by name, and the command storage. */
    public record WorldData(Map<String, CompoundTag> overworldData, Map<String, CompoundTag> storage) {
        public WorldData() { this(new HashMap<>(), new HashMap<>()); }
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
    private final ServerFunctionManager functions = new ServerFunctionManager();
    private final PackRepository packRepository = new PackRepository();
    private final Queue<Runnable> tasks = new ArrayDeque<>();
    private int tickCount;
    private boolean started, running;

    public MinecraftServer() { this(new WorldData()); }

    /** A server on a world saved by an earlier one. */
    public MinecraftServer(WorldData world) {
        this.world = world;
        commandStorage = new CommandStorage(world.storage());
        overworld = new ServerLevel(this, world.overworldData());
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

    /** Runs the task on the server's thread, before its next tick. */
    public void execute(Runnable task) { tasks.add(task); }

    /** Reloads the data packs for the mods' listeners, registers the commands, and tells the mods it started. */
    public void start() {
        if (started) return;
        started = running = true;
        MultiPackResourceManager data = new MultiPackResourceManager();
        PreparableReloadListener.PreparationBarrier barrier = CompletableFuture::completedFuture;
        ProfilerFiller profiler = new ProfilerFiller() {};
        for (PreparableReloadListener l : LoaderEvents.reloadListeners()) l.reload(barrier, data, profiler, profiler, Runnable::run, Runnable::run).join();
        LoaderEvents.registerCommands(commands.getDispatcher());
        LoaderEvents.serverStarted(this);
    }

    /** A client joins (the server starts first): its player appears at (0.5, 1, 0.5) facing south and is ready to play. */
    public void connect(ClientPacketListener client) {
        start();
        connections.add(client);
        client.setServer(this);
        ServerPlayer player = new ServerPlayer(overworld, client);
        player.moveTo(0.5, 1, 0.5, 0, 0);
        overworld.players().add(player);
        playerList.getPlayers().add(player);
        profileCache.add(player.getGameProfile());
        LoaderEvents.join(this, player);
    }

    public void broadcast(ClientboundBlockUpdatePacket packet) {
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
    public void saveEverything() { overworld.getDataStorage().save(); }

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
