// Stand-in for the host's mod loaders: where the game reaches the loader's events (Fabric API's callbacks, the
// Forge and NeoForge buses), for the loader chosen at start, as each loader's hooks into the game would.
package standin;

import com.mojang.brigadier.CommandDispatcher;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.model.loading.v1.ModelLoadingPlugin;
import net.fabricmc.fabric.api.client.model.loading.v1.ModelModifier;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.fabric.api.resource.ResourceManagerHelper;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.client.ConfigScreenHandler;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.AddReloadListenerEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.AddServerReloadListenersEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.neoforged.neoforge.registries.RegisterEvent;

import standin.loader.Mods;

public final class LoaderEvents {
    private LoaderEvents() {}

    private static String loader() { return Mods.loader(); }

    /** A Forge mod is about to be constructed: it gets a bus of its own, which it finds through its loading context, and
     *  is the loading context's active mod. */
    public static void forgeModLoading(String modId) {
        net.minecraftforge.eventbus.api.IEventBus bus = new net.minecraftforge.eventbus.api.IEventBus();
        FORGE_MOD_BUSES.add(bus);
        FMLJavaModLoadingContext.set(new FMLJavaModLoadingContext(bus));
        ModLoadingContext.get().setActiveContainer(net.minecraftforge.fml.ModList.get().getModContainerById(modId).orElseThrow());
    }

    /** The mods list's config button: the config screen the mod registered with the loader, over parent; null when it
     *  registered none (Fabric's loader takes none). */
    public static Screen configScreen(String modId, Screen parent) {
        return switch (loader()) {
            case "forge" -> net.minecraftforge.fml.ModList.get().getModContainerById(modId)
                    .flatMap(c -> c.getCustomExtension(ConfigScreenHandler.ConfigScreenFactory.class))
                    .map(f -> f.screenFunction().apply(Minecraft.getInstance(), parent)).orElse(null);
            case "neoforge" -> net.neoforged.fml.ModList.get().getModContainerById(modId)
                    .flatMap(c -> c.getCustomExtension(IConfigScreenFactory.class).map(f -> f.createScreen(c, parent))).orElse(null);
            default -> null;
        };
    }

    /** The Forge mods' and the NeoForge mods' own buses. */
    private static final List<net.minecraftforge.eventbus.api.IEventBus> FORGE_MOD_BUSES = new ArrayList<>();
    private static final List<IEventBus> NEOFORGE_MOD_BUSES = new ArrayList<>();

    /** The loader's setup events on each NeoForge mod's bus: a RegisterEvent for each registry the mods add to (blocks,
     *  ticket types), then the payloads; on each Forge mod's bus, the blocks' RegisterEvent. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void modBusSetup(List<IEventBus> modBuses) {
        for (net.minecraftforge.eventbus.api.IEventBus bus : FORGE_MOD_BUSES) {
            // Forge posts a RegisterEvent for every registry, but its mods get only the blocks'
            // one here.
            bus.post(new net.minecraftforge.registries.RegisterEvent(Registries.BLOCK, BuiltInRegistries.BLOCK));
        }
        NEOFORGE_MOD_BUSES.addAll(modBuses);
        for (IEventBus bus : modBuses) {
            // Only blocks and ticket types get a RegisterEvent, where NeoForge posts one for every
            // registry.
            for (ResourceKey<?> key : List.of(Registries.BLOCK, Registries.TICKET_TYPE)) {
                bus.post(new RegisterEvent((ResourceKey) key));
            }
            bus.post(new RegisterPayloadHandlersEvent());
        }
    }

    public static void serverStarted(MinecraftServer server) {
        switch (loader()) {
            case "forge" -> MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.server.ServerStartedEvent(server));
            case "neoforge" -> NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.server.ServerStartedEvent(server));
            default -> ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(server);
        }
    }

    public static void serverStopping(MinecraftServer server) {
        switch (loader()) {
            case "forge" -> MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.server.ServerStoppingEvent(server));
            case "neoforge" -> NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.server.ServerStoppingEvent(server));
            default -> ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(server);
        }
    }

    public static void serverStopped(MinecraftServer server) {
        switch (loader()) {
            case "forge" -> MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.server.ServerStoppedEvent(server));
            case "neoforge" -> NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.server.ServerStoppedEvent(server));
            default -> ServerLifecycleEvents.SERVER_STOPPED.invoker().onServerStopped(server);
        }
    }

    public static void levelTickStart(ServerLevel level) {
        switch (loader()) {
            case "forge" -> MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(TickEvent.Phase.START, level));
            case "neoforge" -> NeoForge.EVENT_BUS.post(new LevelTickEvent.Pre(level));
            default -> ServerTickEvents.START_WORLD_TICK.invoker().onStartTick(level);
        }
    }

    public static void serverTickEnd(MinecraftServer server) {
        switch (loader()) {
            case "forge" -> MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, server));
            case "neoforge" -> NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(server));
            default -> ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(server);
        }
    }

    /** A player joined: its client tells which mod channels it has, the data packs go to it, the loader says so. */
    public static void join(MinecraftServer server, ServerPlayer player) {
        switch (loader()) {
            case "forge" -> {
                for (SimpleChannel c : NetworkRegistry.channels()) {
                    // Each channel is tested against its own version instead of one the client
                    // reported, so any channel that accepts itself counts as present on the
                    // client; Forge compares the versions the two sides exchange at login.
                    if (c.accepts(c.version(), false)) player.connection.connection.remoteChannels.add(c.name());
                }
                MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.OnDatapackSyncEvent(player));
                MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.entity.player.PlayerEvent.PlayerLoggedInEvent(player));
            }
            case "neoforge" -> {
                // Every clientbound payload type is taken as present on the client, without the
                // negotiation NeoForge does while the client connects.
                player.connection.connection.remoteChannels.addAll(PayloadRegistrar.clientbound());
                NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.OnDatapackSyncEvent(player));
                NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.entity.player.PlayerEvent.PlayerLoggedInEvent(player));
            }
            default -> ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(player.connection, player.connection, server);
        }
    }

    public static void leave(MinecraftServer server, ServerPlayer player) {
        switch (loader()) {
            case "forge" -> MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.entity.player.PlayerEvent.PlayerLoggedOutEvent(player));
            case "neoforge" -> NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.entity.player.PlayerEvent.PlayerLoggedOutEvent(player));
            default -> ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(player.connection, server);
        }
    }

    public static void entityLoad(Entity entity, ServerLevel level) {
        switch (loader()) {
            case "forge" -> MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.entity.EntityJoinLevelEvent(entity, level));
            case "neoforge" -> NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.entity.EntityJoinLevelEvent(entity, level));
            default -> ServerEntityEvents.ENTITY_LOAD.invoker().onLoad(entity, level);
        }
    }

    /** Before a player breaks a block; false when the loader's listeners refuse it. */
    public static boolean breakBefore(ServerLevel level, Player player, BlockPos pos, BlockState state) {
        return switch (loader()) {
            case "forge" -> !MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.level.BlockEvent.BreakEvent(level, pos, state, player));
            case "neoforge" -> !NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.level.BlockEvent.BreakEvent(level, pos, state, player)).isCanceled();
            default -> PlayerBlockBreakEvents.BEFORE.invoker().beforeBlockBreak(level, player, pos, state, level.getBlockEntity(pos));
        };
    }

    /** After a player broke a block (Fabric API tells of it; Forge and NeoForge mods hook the game for it). */
    public static void breakAfter(ServerLevel level, Player player, BlockPos pos, BlockState state, BlockEntity blockEntity) {
        if (loader().equals("fabric")) PlayerBlockBreakEvents.AFTER.invoker().afterBlockBreak(level, player, pos, state, blockEntity);
    }

    public static void registerCommands(CommandDispatcher<CommandSourceStack> dispatcher) {
        switch (loader()) {
            case "forge" -> MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.RegisterCommandsEvent(dispatcher));
            case "neoforge" -> NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.RegisterCommandsEvent(dispatcher));
            // Fabric API passes the registry access and the registration environment, but here
            // both are null, so a callback that reads them gets null.
            default -> CommandRegistrationCallback.EVENT.invoker().register(dispatcher, null, null);
        }
    }

    /** The data packs were read again (/reload): Fabric API says so; Forge and NeoForge send the packs to every player (no one player). */
    public static void dataReloaded(MinecraftServer server, ResourceManager data) {
        switch (loader()) {
            case "forge" -> MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.OnDatapackSyncEvent(null));
            case "neoforge" -> NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.OnDatapackSyncEvent(null));
            // The success flag is always true here, where Fabric API passes whether the reload
            // succeeded.
            default -> ServerLifecycleEvents.END_DATA_PACK_RELOAD.invoker().endDataPackReload(server, data, true);
        }
    }

    /** The mods' listeners of a server data reload. */
    public static List<PreparableReloadListener> reloadListeners() {
        return switch (loader()) {
            case "forge" -> {
                AddReloadListenerEvent e = new AddReloadListenerEvent();
                MinecraftForge.EVENT_BUS.post(e);
                yield e.getListeners();
            }
            case "neoforge" -> {
                AddServerReloadListenersEvent e = new AddServerReloadListenersEvent();
                NeoForge.EVENT_BUS.post(e);
                yield new ArrayList<>(e.getListeners().values());
            }
            default -> new ArrayList<>(ResourceManagerHelper.get(PackType.SERVER_DATA).listeners());
        };
    }

    /** A mod's payload a client sent, on the server's thread. */
    public static void payloadToServer(ServerPlayer player, CustomPacketPayload payload) {
        switch (loader()) {
            case "forge" -> {
                if (payload instanceof SimpleChannel.Sent sent) sent.channel().receive(sent, player);
            }
            case "neoforge" -> PayloadRegistrar.receive(payload, false, new IPayloadContext() {
                // The work runs at once on the calling thread, where NeoForge's enqueueWork
                // schedules it on the main thread and returns a future.
                @Override public void enqueueWork(Runnable work) { work.run(); }
                @Override public Player player() { return player; }
            });
            default -> ServerPlayNetworking.receive(player, payload);
        }
    }

    /** A mod's payload the server sent, on the client's thread. */
    public static void payloadToClient(Minecraft client, CustomPacketPayload payload) {
        switch (loader()) {
            case "forge" -> {
                if (payload instanceof SimpleChannel.Sent sent) sent.channel().receive(sent, null);
            }
            case "neoforge" -> PayloadRegistrar.receive(payload, true, new IPayloadContext() {
                // As on the server, the work runs at once instead of being queued.
                @Override public void enqueueWork(Runnable work) { work.run(); }
                @Override public Player player() { return client.player; }
            });
            default -> ClientPlayNetworking.receive(client, payload);
        }
    }

    /** A NeoForge mod's container, for the mod's constructor that asks for it. */
    public static Object modContainer(String modId) { return net.neoforged.fml.ModList.get().getModContainerById(modId).orElseThrow(); }

    /** The models are baked: the mods may change them (Fabric's model loading plugins, or the mod buses' ModifyBakingResult). */
    public static void modifyBakingResult(Map<ResourceLocation, BakedModel> models) {
        switch (loader()) {
            case "forge" -> FORGE_MOD_BUSES.forEach(bus -> bus.post(new net.minecraftforge.client.event.ModelEvent.ModifyBakingResult(models)));
            case "neoforge" -> NEOFORGE_MOD_BUSES.forEach(bus -> bus.post(new net.neoforged.neoforge.client.event.ModelEvent.ModifyBakingResult(models)));
            default -> {
                // Each plugin's AfterBake listeners run over the finished map, with a context that
                // gives only the model's id; Fabric API calls them as each model is baked, with a
                // fuller context.
                for (ModelLoadingPlugin plugin : ModelLoadingPlugin.PLUGINS) {
                    Event<ModelModifier.AfterBake> afterBake = new Event<>(listeners -> (model, context) -> {
                        for (ModelModifier.AfterBake l : listeners) model = l.modifyModelAfterBake(model, context);
                        return model;
                    });
                    plugin.onInitializeModelLoader(() -> afterBake);
                    models.replaceAll((id, model) -> afterBake.invoker().modifyModelAfterBake(model, () -> id));
                }
            }
        }
    }

    /** The client's player has joined the server: the server has told it which mod channels it has, the loader says so. */
    public static void clientJoined(Minecraft client) {
        switch (loader()) {
            case "forge" -> {
                for (SimpleChannel c : NetworkRegistry.channels()) {
                    if (c.accepts(c.version(), true)) client.getConnection().getConnection().remoteChannels.add(c.name());
                }
                MinecraftForge.EVENT_BUS.post(new net.minecraftforge.client.event.ClientPlayerNetworkEvent.LoggingIn());
            }
            case "neoforge" -> {
                // All serverbound payload types count as present on the server, with no
                // negotiation.
                client.getConnection().getConnection().remoteChannels.addAll(PayloadRegistrar.serverbound());
                NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent.LoggingIn());
            }
            default -> ClientPlayConnectionEvents.JOIN.invoker().onPlayReady(client.getConnection(), client.getConnection(), client);
        }
    }

    /** The client's player leaves the server. */
    public static void clientLeaving(Minecraft client) {
        switch (loader()) {
            case "forge" -> MinecraftForge.EVENT_BUS.post(new net.minecraftforge.client.event.ClientPlayerNetworkEvent.LoggingOut());
            case "neoforge" -> NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent.LoggingOut());
            default -> ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(client.getConnection(), client);
        }
    }

    /** The end of a tick of the client's level. */
    public static void clientLevelTickEnd(ClientLevel level) {
        switch (loader()) {
            case "forge" -> MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(TickEvent.Phase.END, level));
            case "neoforge" -> NeoForge.EVENT_BUS.post(new LevelTickEvent.Post(level));
            default -> ClientTickEvents.END_WORLD_TICK.invoker().onEndTick(level);
        }
    }
}
