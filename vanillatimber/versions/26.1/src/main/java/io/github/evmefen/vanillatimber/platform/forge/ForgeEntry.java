/*
 * Forge constructs this class when the mod loads. The constructor hands the instance to Timber as
 * its platform, builds the channel with one serverbound Hello handler and three clientbound
 * handlers feeding TimberClient, and then wires registry, reload, server lifecycle, tick, player,
 * entity and command events to Hooks. On a client install it finally runs
 * ForgeClientEntry.register, which reuses the same static channel. The remaining methods answer
 * Platform queries about the loader, the config folder, other mods, break permission and packet
 * delivery.
 */
package io.github.evmefen.vanillatimber.platform.forge;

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
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.util.Result;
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
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.network.ChannelBuilder;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.SimpleChannel;
import net.minecraftforge.registries.RegisterEvent;

/**
 * Forge entry point: sets up the network channel and forwards loader events to {@code Hooks}.
 * The channel is {@code .optional()}, so a peer without it can still connect.
 */
@Mod("vanilla_timber")
public final class ForgeEntry implements Platform {

    /**
     * Package-visible so ForgeClientEntry sends on the same channel; it is set once in the
     * constructor and null before that.
     */
    static SimpleChannel channel;

    public ForgeEntry(final FMLJavaModLoadingContext context) {
        Timber.init(this);
        // With optional(), a peer missing the channel can still connect, and canSend and
        // canSendToServer then report false for that peer.
        channel = ChannelBuilder.named(Identifier.fromNamespaceAndPath("vanilla_timber", "main"))
                .networkProtocolVersion(1)
                .optional()
                .simpleChannel();
        channel.play().serverbound().addMain(Hello.class, Hello.CODEC, (msg, ctx) -> {
            // Hello is the only serverbound message, and one without a sending player is dropped.
            if (ctx.getSender() != null) {
                Hooks.hello(ctx.getSender(), msg.version());
            }
        });
        // addMain hands each message to the main thread, so TimberClient.received runs on the game
        // thread.
        channel.play().clientbound()
                .addMain(TreeFall.class, TreeFall.CODEC, (msg, ctx) -> TimberClient.received(msg));
        channel.play().clientbound()
                .addMain(Settings.class, Settings.CODEC, (msg, ctx) -> TimberClient.received(msg));
        channel.play().clientbound()
                .addMain(ChopCells.class, ChopCells.CODEC, (msg, ctx) -> TimberClient.received(msg));

        // RegisterEvent fires once per registry, and the key checks pick the ticket type and block
        // registries. Test blocks are added only when TestBlocks.wanted() is true.
        RegisterEvent.getBus(context.getModBusGroup()).addListener(event -> {
            if (event.getRegistryKey().equals(Registries.TICKET_TYPE)) {
                Hold.register();
            }
            if (event.getRegistryKey().equals(Registries.BLOCK) && TestBlocks.wanted()) {
                TestBlocks.register();
            }
        });

        // TreeTypes' listener is added to every resource reload the server runs.
        AddReloadListenerEvent.BUS.addListener(event -> event.addListener(TreeTypes.listener()));
        ServerStartedEvent.BUS.addListener(event -> Hooks.serverStarted(event.getServer()));
        ServerStoppingEvent.BUS.addListener(event -> Hooks.serverStopping(event.getServer()));
        ServerStoppedEvent.BUS.addListener(event -> Hooks.serverStopped(event.getServer()));
        OnDatapackSyncEvent.BUS.addListener(event -> {
            // A null player means the sync goes to all players, as after a reload, rather than to
            // one player who is joining, so only that case is reported.
            if (event.getPlayer() == null) {
                Hooks.dataReloadedSoon();
            }
        });
        // Each server level gets the start-of-tick hook, while serverTickEnd runs once in the Post
        // phase of the server tick.
        TickEvent.LevelTickEvent.Pre.BUS.addListener(event -> {
            if (event.level() instanceof ServerLevel level) {
                Hooks.levelTickStart(level);
            }
        });
        TickEvent.ServerTickEvent.Post.BUS.addListener(event -> Hooks.serverTickEnd(event.server()));
        // The instanceof checks narrow the entity to the ServerPlayer type Hooks expects.
        PlayerEvent.PlayerLoggedInEvent.BUS.addListener(event -> {
            if (event.getEntity() instanceof ServerPlayer player) {
                Hooks.join(player.level().getServer(), player);
            }
        });
        PlayerEvent.PlayerLoggedOutEvent.BUS.addListener(event -> {
            if (event.getEntity() instanceof ServerPlayer player) {
                Hooks.leave(player);
            }
        });
        EntityJoinLevelEvent.BUS.addListener(event -> {
            if (event.getLevel() instanceof ServerLevel) {
                Hooks.entityLoad(event.getEntity());
            }
            // Returning false leaves the entity's join to the level uncancelled.
            return false;
        });
        RegisterCommandsEvent.BUS.addListener(event -> Hooks.commands(event.getDispatcher()));
        // ForgeClientEntry is only reached on a client install, so a dedicated server never runs
        // its client code.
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
    public boolean isModLoaded(final String id) {
        return ModList.isLoaded(id);
    }

    @Override
    public String modVersion(final String id) {
        // Null when no mod with that id is loaded.
        return ModList.getModContainerById(id)
                .map(mod -> mod.getModInfo().getVersion().toString())
                .orElse(null);
    }

    @Override
    public boolean mayBreak(final ServerLevel level, final ServerPlayer player, final BlockPos pos,
            final BlockState state) {
        // Posts a Forge BreakEvent as though the player were breaking the block, so other mods can
        // refuse it. Either a cancelled post or a denied result means no, and the
        // non-short-circuit | evaluates both sides.
        final BlockEvent.BreakEvent e = new BlockEvent.BreakEvent(level, pos, state, player, Result.DEFAULT);
        return !(BlockEvent.BreakEvent.BUS.post(e) | e.getResult().isDenied());
    }

    @Override
    public boolean canSend(final ServerPlayer player, final CustomPacketPayload.Type<?> type) {
        // False when the player has no connection or their client lacks the optional channel; the
        // type argument is not consulted.
        return player.connection != null && channel.isRemotePresent(player.connection.getConnection());
    }

    @Override
    public void send(final ServerPlayer player, final CustomPacketPayload payload) {
        // PacketDistributor.PLAYER targets this one player's connection only.
        channel.send(payload, PacketDistributor.PLAYER.with(player));
    }
}
