/*
 * Bootstraps the mod on Fabric and also serves as its Platform adapter. onInitialize hands this
 * instance to Timber, then registers one client-to-server and three server-to-client payload
 * types, a Hello receiver, Hold, a data reload listener for tree types and, optionally, test
 * blocks. After that it wires lifecycle, tick, connection, entity-load, block-break and command
 * events, each of which forwards to a Hooks method. The remaining methods answer Platform queries
 * through FabricLoader, the BEFORE block-break event and ServerPlayNetworking.
 */
package io.github.evmefen.vanillatimber.platform.fabric;

import io.github.evmefen.vanillatimber.Timber;
import io.github.evmefen.vanillatimber.net.ChopCells;
import io.github.evmefen.vanillatimber.net.Hello;
import io.github.evmefen.vanillatimber.net.Settings;
import io.github.evmefen.vanillatimber.net.TreeFall;
import io.github.evmefen.vanillatimber.platform.Platform;
import io.github.evmefen.vanillatimber.server.Hold;
import io.github.evmefen.vanillatimber.server.Hooks;
import io.github.evmefen.vanillatimber.server.TreeTypes;

import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.fabric.api.resource.IdentifiableResourceReloadListener;
import net.fabricmc.fabric.api.resource.ResourceManagerHelper;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public final class FabricEntry implements ModInitializer, Platform {
    @Override
    public void onInitialize() {
        // Timber receives this object as its Platform before any payload, listener or event below
        // is registered.
        Timber.init(this);

        // Hello is the only payload accepted from clients; TreeFall, Settings and ChopCells only
        // travel from server to client.
        PayloadTypeRegistry.playC2S().register(Hello.TYPE, Hello.CODEC);
        PayloadTypeRegistry.playS2C().register(TreeFall.TYPE, TreeFall.CODEC);
        PayloadTypeRegistry.playS2C().register(Settings.TYPE, Settings.CODEC);
        PayloadTypeRegistry.playS2C().register(ChopCells.TYPE, ChopCells.CODEC);

        // The handler is queued with server().execute, so Hooks.hello runs as a task on the
        // server's executor. Only the message's version value is passed on, together with the
        // sending player.
        ServerPlayNetworking.registerGlobalReceiver(Hello.TYPE,
                (msg, ctx) -> ctx.server().execute(() -> Hooks.hello(ctx.player(), msg.version())));

        Hold.register();

        // The TreeTypes listener is created once here. The anonymous wrapper below only adds the
        // Fabric id and passes all six reload arguments to it unchanged.
        var types = TreeTypes.listener();
        ResourceManagerHelper.get(PackType.SERVER_DATA).registerReloadListener(
                new IdentifiableResourceReloadListener() {
                    // Fabric identifies this reload listener by TreeTypes.ID.
                    @Override public ResourceLocation getFabricId() { return TreeTypes.ID; }

                    @Override
                    public CompletableFuture<Void> reload(PreparableReloadListener.PreparationBarrier barrier, ResourceManager manager,
                                                                ProfilerFiller prepare, ProfilerFiller apply,
                                                                Executor backgroundExecutor, Executor gameExecutor) {
                        return types.reload(barrier, manager, prepare, apply, backgroundExecutor, gameExecutor);
                    }
                });

        // The self-test blocks are registered only when TestBlocks.wanted() returns true, and
        // otherwise not at all.
        if (io.github.evmefen.vanillatimber.selftest.TestBlocks.wanted()) {
            io.github.evmefen.vanillatimber.selftest.TestBlocks.register();
        }

        ServerLifecycleEvents.SERVER_STARTED.register((Hooks::serverStarted));
        ServerLifecycleEvents.SERVER_STOPPING.register((Hooks::serverStopping));
        ServerLifecycleEvents.SERVER_STOPPED.register((Hooks::serverStopped));
        // The resource manager argument is dropped, so Hooks only learns which server reloaded and
        // whether the reload succeeded.
        ServerLifecycleEvents.END_DATA_PACK_RELOAD.register(
                (server, resources, success) -> Hooks.dataReloaded(server, success));

        // START_WORLD_TICK fires once per level in each tick, while END_SERVER_TICK fires once per
        // server tick.
        ServerTickEvents.START_WORLD_TICK.register(Hooks::levelTickStart);
        ServerTickEvents.END_SERVER_TICK.register(Hooks::serverTickEnd);
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) ->
                Hooks.join(server, handler.getPlayer()));
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) ->
                Hooks.leave(handler.getPlayer()));
        ServerEntityEvents.ENTITY_LOAD.register((entity, level) -> Hooks.entityLoad(entity));
        // AFTER runs once the block is already gone. The hook is called only when the level and
        // the player are the server-side types; in every other case the break is ignored.
        PlayerBlockBreakEvents.AFTER.register((level, player, pos, state, be) -> {
            if (level instanceof ServerLevel sl && player instanceof ServerPlayer sp) {
                Hooks.blockBroken(sl, sp, pos, state);
            }
        });

        CommandRegistrationCallback.EVENT.register((dispatcher, context, selection) ->
                Hooks.commands(dispatcher));
    }

    /**
     * Reports "quilt" whenever a mod with id quilt_loader is present, and "fabric" otherwise.
     */
    @Override public String loader() {
        return FabricLoader.getInstance().isModLoaded("quilt_loader") ? "quilt" : "fabric";
    }

    @Override public Path configDir() { return FabricLoader.getInstance().getConfigDir(); }

    @Override public boolean isModLoaded(String modId) { return FabricLoader.getInstance().isModLoaded(modId); }

    /**
     * Yields null, not an empty value, when no mod with that id is loaded; otherwise it returns
     * the version's friendly string.
     */
    @Override public String modVersion(String modId) {
        return FabricLoader.getInstance().getModContainer(modId)
                .map(m -> m.getMetadata().getVersion().getFriendlyString()).orElse(null);
    }

    /**
     * Runs the BEFORE listeners without breaking anything, passing the block entity at pos, which
     * may be null. A false result means a listener refused the break.
     */
    @Override
    public boolean mayBreak(ServerLevel level, ServerPlayer player, BlockPos pos, BlockState state) {
        return PlayerBlockBreakEvents.BEFORE.invoker()
                .beforeBlockBreak(level, player, pos, state, level.getBlockEntity(pos));
    }

    /**
     * Lets callers check whether a payload type can go to this player's connection before they
     * call send.
     */
    @Override
    public boolean canSend(ServerPlayer player, CustomPacketPayload.Type<?> type) {
        return ServerPlayNetworking.canSend(player, type);
    }

    @Override
    public void send(ServerPlayer player, CustomPacketPayload payload) {
        ServerPlayNetworking.send(player, payload);
    }
}
