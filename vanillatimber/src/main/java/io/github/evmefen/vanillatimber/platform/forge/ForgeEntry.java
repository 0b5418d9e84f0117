/*
 * Forge entry point that sets the mod up at load time. The constructor registers this object with
 * Timber.init, builds the shared network channel with four message kinds, and attaches Forge bus
 * listeners that route server lifecycle, tick, player, entity and command events into Hooks. The
 * other methods answer Platform queries with ModList, FMLPaths, the event bus and the channel. The
 * static channel is written once here and read by ForgeClientEntry, send and canSend, so the
 * constructor must run before any of them; the client-only registrations are added last.
 */
package io.github.evmefen.vanillatimber.platform.forge;

import io.github.evmefen.vanillatimber.Timber;
import io.github.evmefen.vanillatimber.net.ChopCells;
import io.github.evmefen.vanillatimber.net.Hello;
import io.github.evmefen.vanillatimber.net.Settings;
import io.github.evmefen.vanillatimber.net.TreeFall;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import io.github.evmefen.vanillatimber.platform.Platform;
import io.github.evmefen.vanillatimber.selftest.TestBlocks;
import io.github.evmefen.vanillatimber.server.Hold;
import io.github.evmefen.vanillatimber.server.Hooks;
import io.github.evmefen.vanillatimber.server.TreeTypes;

import java.nio.file.Path;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.AddReloadListenerEvent;
import net.minecraftforge.event.OnDatapackSyncEvent;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;
import net.minecraftforge.registries.RegisterEvent;

@Mod("vanilla_timber")
public final class ForgeEntry implements Platform {

    /**
     * Both sides compare this value; acceptMissingOr lets a peer connect when it reports the same
     * value or lacks the channel entirely.
     */
    private static final String PROTOCOL = "1";

    static SimpleChannel channel;

    public ForgeEntry() {
        Timber.init(this);
        Hold.register();

        channel = NetworkRegistry.newSimpleChannel(
                new ResourceLocation("vanilla_timber", "main"),
                () -> PROTOCOL,
                NetworkRegistry.acceptMissingOr(PROTOCOL),
                NetworkRegistry.acceptMissingOr(PROTOCOL));
        // Discriminators 0 to 3 must stay unique and agree on both sides; Hello is the only
        // client-to-server message, and the other three go to the client.
        channel.messageBuilder(Hello.class, 0, NetworkDirection.PLAY_TO_SERVER)
                .encoder((msg, buf) -> Hello.CODEC.encode(buf, msg))
                .decoder(Hello.CODEC::decode)
                .consumerMainThread((msg, ctx) -> {
                    // getSender is null when the message did not come from a server-side player,
                    // so Hello is dropped then; consumerMainThread runs the handler on the game
                    // thread.
                    ServerPlayer p = ctx.get().getSender();
                    if (p != null) {
                        Hooks.hello(p, msg.version());
                    }
                })
                .add();
        channel.messageBuilder(TreeFall.class, 1, NetworkDirection.PLAY_TO_CLIENT)
                .encoder((msg, buf) -> TreeFall.CODEC.encode(buf, msg))
                .decoder(TreeFall.CODEC::decode)
                .consumerMainThread((msg, ctx) -> ForgeClientEntry.received(msg))
                .add();
        channel.messageBuilder(Settings.class, 2, NetworkDirection.PLAY_TO_CLIENT)
                .encoder((msg, buf) -> Settings.CODEC.encode(buf, msg))
                .decoder(Settings.CODEC::decode)
                .consumerMainThread((msg, ctx) -> ForgeClientEntry.received(msg))
                .add();
        channel.messageBuilder(ChopCells.class, 3, NetworkDirection.PLAY_TO_CLIENT)
                .encoder((msg, buf) -> ChopCells.CODEC.encode(buf, msg))
                .decoder(ChopCells.CODEC::decode)
                .consumerMainThread((msg, ctx) -> ForgeClientEntry.received(msg))
                .add();

        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
        // RegisterEvent fires once per registry, so the key check limits TestBlocks to the
        // f_256747_ registry, and only when TestBlocks.wanted() is true; each id is converted with
        // m_135782_ before the helper registers it.
        modBus.addListener((RegisterEvent e) -> {
            if (e.getRegistryKey().equals(Registries.f_256747_) && TestBlocks.wanted()) {
                e.register(Registries.f_256747_, helper -> TestBlocks.register((id, b) -> helper.register(id.m_135782_(), b)));
            }
        });

        IEventBus bus = MinecraftForge.EVENT_BUS;
        // TreeTypes.listener() is added each time reload listeners are collected, so it takes part
        // in every data reload.
        bus.addListener((AddReloadListenerEvent e) -> e.addListener(TreeTypes.listener()));
        bus.addListener((ServerStartedEvent e) -> Hooks.serverStarted(e.getServer()));
        bus.addListener((ServerStoppingEvent e) -> Hooks.serverStopping(e.getServer()));
        bus.addListener((ServerStoppedEvent e) -> Hooks.serverStopped(e.getServer()));
        // Forge leaves the player null when the sync goes to all players, as after a reload,
        // rather than to one joining player; only that case reaches Hooks.
        bus.addListener((OnDatapackSyncEvent e) -> {
            if (e.getPlayer() == null) {
                Hooks.dataReloadedSoon();
            }
        });
        bus.addListener((TickEvent.LevelTickEvent e) -> {
            // This event also fires for client levels; only a ServerLevel in the START phase is
            // passed on.
            if (e.phase == TickEvent.Phase.START && e.level instanceof ServerLevel l) {
                Hooks.levelTickStart(l);
            }
        });
        bus.addListener((TickEvent.ServerTickEvent e) -> {
            if (e.phase == TickEvent.Phase.END) {
                Hooks.serverTickEnd(e.getServer());
            }
        });
        bus.addListener((PlayerEvent.PlayerLoggedInEvent e) -> {
            if (e.getEntity() instanceof ServerPlayer p) {
                Hooks.join(p.f_8924_, p);
            }
        });
        bus.addListener((PlayerEvent.PlayerLoggedOutEvent e) -> {
            if (e.getEntity() instanceof ServerPlayer p) {
                Hooks.leave(p);
            }
        });
        bus.addListener((EntityJoinLevelEvent e) -> {
            // Entities joining client levels are skipped, so only server-side loads reach
            // Hooks.entityLoad.
            if (e.getLevel() instanceof ServerLevel) {
                Hooks.entityLoad(e.getEntity());
            }
        });
        bus.addListener((RegisterCommandsEvent e) -> Hooks.commands(e.getDispatcher()));

        // ForgeClientEntry uses client-only Minecraft classes, so it is touched only on the client
        // distribution.
        if (FMLEnvironment.dist.isClient()) {
            ForgeClientEntry.register();
        }
    }

    @Override
    public String loader() {
        return "forge";
    }

    @Override
    public Path configDir() {
        return FMLPaths.CONFIGDIR.get();
    }

    @Override
    public boolean isModLoaded(String modId) {
        return ModList.get().isLoaded(modId);
    }

    @Override
    public String modVersion(String modId) {
        // Returns null for an absent mod, as the Platform contract allows; otherwise it returns
        // the version from the mod's metadata as text.
        return ModList.get().getModContainerById(modId)
                .map(m -> m.getModInfo().getVersion().toString())
                .orElse(null);
    }

    @Override
    public boolean mayBreak(ServerLevel level, ServerPlayer player, BlockPos pos, BlockState state) {
        // post returns true when a listener cancels the break, so the result is negated: true
        // means no listener stopped it.
        return !MinecraftForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, pos, state, player));
    }

    @Override
    public boolean canSend(ServerPlayer player, CustomPacketPayload.Type<?> type) {
        // Checks f_8906_ for null before asking the channel whether the remote side registered it.
        return player.f_8906_ != null && channel.isRemotePresent(player.f_8906_.f_9742_);
    }

    @Override
    public void send(ServerPlayer player, CustomPacketPayload payload) {
        // PacketDistributor.PLAYER targets only this player; the payload must be one of the
        // classes registered on the channel in the constructor.
        channel.send(PacketDistributor.PLAYER.with(() -> player), payload);
    }
}
