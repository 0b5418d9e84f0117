/*
 * Main NeoForge entry, used on both sides. It passes itself to Timber as the Platform, registers
 * payloads, the ticket type and optional test blocks on the mod bus, and forwards server
 * lifecycle, reload, tick, player, entity and command events from the game bus into Hooks. The
 * Platform methods report the loader, config folder and mod presence and version. A
 * break-permission check is answered by posting NeoForge's own BreakBlockEvent, and payloads are
 * sent only over channels the player has negotiated.
 */
package io.github.evmefen.vanillatimber.platform.neoforge;

import io.github.evmefen.vanillatimber.Timber;
import io.github.evmefen.vanillatimber.client.TimberClient;
import io.github.evmefen.vanillatimber.net.ChopCells;
import io.github.evmefen.vanillatimber.net.Hello;
import io.github.evmefen.vanillatimber.net.Settings;
import io.github.evmefen.vanillatimber.net.TreeFall;
import io.github.evmefen.vanillatimber.platform.Platform;
import io.github.evmefen.vanillatimber.selftest.TestBlocks;
import io.github.evmefen.vanillatimber.server.Hold;
import io.github.evmefen.vanillatimber.server.Hooks;
import io.github.evmefen.vanillatimber.server.TreeTypes;

import java.nio.file.Path;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.AddServerReloadListenersEvent;
import net.neoforged.neoforge.event.OnDatapackSyncEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.level.block.BreakBlockEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

@Mod("vanilla_timber")
public final class NeoForgeEntry implements Platform {

    public NeoForgeEntry(IEventBus modBus) {
        // Timber gets its platform before any listener can fire.
        Timber.init(this);

        modBus.addListener(NeoForgeEntry::payloads);
        modBus.addListener((RegisterEvent e) -> {
            // RegisterEvent fires once for each registry, so the key check picks out the right
            // pass. Test blocks are added only when TestBlocks.wanted() says so.
            if (e.getRegistryKey().equals(Registries.TICKET_TYPE)) Hold.register();
            if (e.getRegistryKey().equals(Registries.BLOCK) && TestBlocks.wanted()) TestBlocks.register();
        });
        IEventBus bus = NeoForge.EVENT_BUS;
        // Tree type data loads under TreeTypes.ID and reloads with datapacks.
        bus.addListener((AddServerReloadListenersEvent e) -> e.addListener(TreeTypes.ID, TreeTypes.listener()));
        bus.addListener((ServerStartedEvent e) -> Hooks.serverStarted(e.getServer()));
        bus.addListener((ServerStoppingEvent e) -> Hooks.serverStopping(e.getServer()));
        bus.addListener((ServerStoppedEvent e) -> Hooks.serverStopped(e.getServer()));
        bus.addListener((OnDatapackSyncEvent e) -> {
            // No player means a sync to everyone after a reload, not a single join.
            if (e.getPlayer() == null) Hooks.dataReloadedSoon();
        });
        bus.addListener((LevelTickEvent.Pre e) -> {
            // This fires for client levels too, so only server levels start a tick in Hooks.
            if (e.getLevel() instanceof ServerLevel level) Hooks.levelTickStart(level);
        });
        bus.addListener((ServerTickEvent.Post e) -> Hooks.serverTickEnd(e.getServer()));
        bus.addListener((PlayerEvent.PlayerLoggedInEvent e) -> {
            // The server is taken from the player's own level.
            if (e.getEntity() instanceof ServerPlayer p) Hooks.join(p.level().getServer(), p);
        });
        bus.addListener((PlayerEvent.PlayerLoggedOutEvent e) -> {
            if (e.getEntity() instanceof ServerPlayer p) Hooks.leave(p);
        });
        bus.addListener((EntityJoinLevelEvent e) -> {
            // Entities joining client levels are ignored, so Hooks only sees server-side loads.
            if (e.getLevel() instanceof ServerLevel) Hooks.entityLoad(e.getEntity());
        });
        bus.addListener((RegisterCommandsEvent e) -> Hooks.commands(e.getDispatcher()));
    }

    private static void payloads(RegisterPayloadHandlersEvent e) {
        // optional(): vanilla clients connect too, and a missing `hello` must not drop them.
        var r = e.registrar("1").optional();
        // enqueueWork moves handling from the network thread onto the main server thread before
        // Hooks is touched.
        r.playToServer(Hello.TYPE, Hello.CODEC, (msg, ctx) -> ctx.enqueueWork(() -> {
            if (ctx.player() instanceof ServerPlayer p) Hooks.hello(p, msg.version());
        }));
        // The client-bound handlers only run on a receiving client, where the client entry has
        // already initialised TimberClient.
        r.playToClient(TreeFall.TYPE, TreeFall.CODEC, (msg, ctx) -> ctx.enqueueWork(() -> TimberClient.received(msg)));
        r.playToClient(Settings.TYPE, Settings.CODEC, (msg, ctx) -> ctx.enqueueWork(() -> TimberClient.received(msg)));
        r.playToClient(ChopCells.TYPE, ChopCells.CODEC, (msg, ctx) -> ctx.enqueueWork(() -> TimberClient.received(msg)));
    }

    @Override public String loader() { return "neoforge"; }
    @Override public Path configDir() { return FMLPaths.CONFIGDIR.get(); }
    @Override public boolean isModLoaded(String modId) { return ModList.get().isLoaded(modId); }
    @Override public String modVersion(String modId) {
        // Returns null when no mod with that id is loaded.
        return ModList.get().getModContainerById(modId)
                .map(m -> m.getModInfo().getVersion().toString()).orElse(null);
    }

    @Override
    public boolean mayBreak(ServerLevel level, ServerPlayer player, BlockPos pos, BlockState state) {
        // Other mods can cancel the posted event. For example, a protection listener that cancels
        // it makes this return false, and if no listener cancels, it returns true.
        return !NeoForge.EVENT_BUS.post(new BreakBlockEvent(level, pos, state, player)).isCanceled();
    }

    /**
     * False for clients that never negotiated this payload, such as vanilla clients, which the
     * optional registrar lets in.
     */
    @Override public boolean canSend(ServerPlayer player, CustomPacketPayload.Type<?> type) { return player.connection.hasChannel(type); }
    @Override public void send(ServerPlayer player, CustomPacketPayload payload) { PacketDistributor.sendToPlayer(player, payload); }
}
