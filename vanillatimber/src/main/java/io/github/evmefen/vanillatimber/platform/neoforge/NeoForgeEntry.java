/*
 * Connects the loader-neutral timber logic to NeoForge. The constructor hands this instance to
 * Timber.init, then adds mod-bus listeners for payloads and registries and game-bus listeners that
 * forward lifecycle, tick, player, entity and command events to Hooks. The payload setup declares
 * one client-to-server message and three server-to-client messages, and each handler runs its work
 * through enqueueWork. The Platform methods answer common code's queries about the config
 * directory and loaded mods, check break permission by posting a BreakEvent, and send payloads
 * over the player's connection.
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
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.neoforged.neoforge.registries.RegisterEvent;

/** NeoForge entry point: wires the loader-neutral {@link Hooks} onto the
 * loader's events. Every method is ~one line; rule bodies live in common code.
 * NeoForge 入口：把加载器无关的 {@link Hooks} 接上加载器事件，方法各一行。 */
@Mod("vanilla_timber")
public final class NeoForgeEntry implements Platform {
  public NeoForgeEntry(IEventBus modBus) {
    // Init runs before any listener is added, so every forwarded event finds the platform already
    // set.
    Timber.init(this);

    modBus.addListener(NeoForgeEntry::payloads);
    modBus.addListener((RegisterEvent e) -> {
      // RegisterEvent fires once per registry, so the key checks make Hold.register run only in
      // the ticket-type phase and TestBlocks.register only in the block phase, and the latter only
      // when TestBlocks.wanted() is true.
      if (e.getRegistryKey().equals(Registries.TICKET_TYPE)) Hold.register();
      if (e.getRegistryKey().equals(Registries.BLOCK)
          && TestBlocks.wanted())
        TestBlocks.register();
    });

    IEventBus bus = NeoForge.EVENT_BUS;
    // Adds the TreeTypes reload listener under TreeTypes.ID, so it runs whenever server resources
    // load or reload.
    bus.addListener((AddServerReloadListenersEvent e) -> e.addListener(TreeTypes.ID, TreeTypes.listener()));
    bus.addListener((ServerStartedEvent e) -> Hooks.serverStarted(e.getServer()));
    bus.addListener((ServerStoppingEvent e) -> Hooks.serverStopping(e.getServer()));
    bus.addListener((ServerStoppedEvent e) -> Hooks.serverStopped(e.getServer()));
    // A null player means the sync targets all players, as after a datapack reload; per-player
    // syncs on login are ignored here.
    bus.addListener((OnDatapackSyncEvent e) -> { if (e.getPlayer() == null) Hooks.dataReloadedSoon(); });
    bus.addListener((LevelTickEvent.Pre e) -> {
      // Level ticks also fire on the client, and the ServerLevel check keeps Hooks.levelTickStart
      // server-only.
      if (e.getLevel() instanceof ServerLevel lv)
        Hooks.levelTickStart(lv);
    });
    // End of the whole server tick.
    // 整个服务端 tick 结束时。
    bus.addListener((ServerTickEvent.Post e) -> Hooks.serverTickEnd(e.getServer()));
    // The server passed to Hooks.join is taken from the player's own level.
    bus.addListener((PlayerEvent.PlayerLoggedInEvent e) -> { if (e.getEntity() instanceof ServerPlayer p) Hooks.join(p.level().getServer(), p); });
    bus.addListener((PlayerEvent.PlayerLoggedOutEvent e) -> { if (e.getEntity() instanceof ServerPlayer p) Hooks.leave(p); });
    // This event fires on both sides; the guard forwards only entities entering a server level.
    bus.addListener((EntityJoinLevelEvent e) -> { if (e.getLevel() instanceof ServerLevel) Hooks.entityLoad(e.getEntity()); });
    bus.addListener((RegisterCommandsEvent e) -> Hooks.commands(e.getDispatcher()));
  }

  private static void payloads(RegisterPayloadHandlersEvent e) {
    // The channel version is "1". Because the channel is optional, canSend below reports whether a
    // given player has it.
    PayloadRegistrar r = e.registrar("1").optional(); // vanilla clients connect too.
    // enqueueWork moves handling off the network thread onto the main thread; a sender that is not
    // a ServerPlayer is dropped.
    r.playToServer(Hello.TYPE, Hello.CODEC,
        (msg, ctx) -> ctx.enqueueWork(() -> { if (ctx.player() instanceof ServerPlayer p) Hooks.hello(p, msg.version()); }));
    // Each client-bound type reaches the TimberClient.received overload that matches its message
    // class.
    r.playToClient(TreeFall.TYPE, TreeFall.CODEC,
        (msg, ctx) -> ctx.enqueueWork(() -> TimberClient.received(msg)));
    r.playToClient(Settings.TYPE, Settings.CODEC,
        (msg, ctx) -> ctx.enqueueWork(() -> TimberClient.received(msg)));
    r.playToClient(ChopCells.TYPE, ChopCells.CODEC,
        (msg, ctx) -> ctx.enqueueWork(() -> TimberClient.received(msg)));
  }

  @Override public String loader() { return "neoforge"; }

  @Override public Path configDir() { return FMLPaths.CONFIGDIR.get(); }

  @Override public boolean isModLoaded(String modId) { return ModList.get().isLoaded(modId); }

  @Override public String modVersion(String modId) {
    // Gives the version text of the loaded mod, or null when no container has that id.
    return ModList.get().getModContainerById(modId).map(c -> c.getModInfo().getVersion().toString()).orElse(null);
  }

  @Override
  public boolean mayBreak(ServerLevel level, ServerPlayer player, BlockPos pos, BlockState state) {
    // Posts a BreakEvent on the player's behalf; if any listener cancels it, the break is refused
    // and this returns false.
    return !NeoForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, pos, state, player)).isCanceled();
  }

  @Override
  public boolean canSend(ServerPlayer player, CustomPacketPayload.Type<?> type) {
    // True only when the player's connection has registered this payload type.
    return player.connection.hasChannel(type);
  }

  @Override public void send(ServerPlayer player, CustomPacketPayload payload) {
    PacketDistributor.sendToPlayer(player, payload);
  }
}
