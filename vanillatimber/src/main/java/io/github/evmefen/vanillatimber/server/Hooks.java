package io.github.evmefen.vanillatimber.server;

import com.mojang.brigadier.CommandDispatcher;

import io.github.evmefen.vanillatimber.net.Hello;

import java.util.function.Consumer;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/** Entry points the loader calls into. */
public final class Hooks {

    /** Test hook run at the end of every server tick; null in normal play. */
    @Nullable
    public static volatile Consumer<MinecraftServer> testTick;

    private Hooks() {
    }

    public static void serverStarted(MinecraftServer server) {
        Migrate.start(server);
        Api.load(server);
        // Pending returns run after Api.load, so they see this start's API data.
        Pending.returnAll(server);
        Players.ensureObjective(server);
        Conflicts.started();
    }

    public static void serverStopping(MinecraftServer server) {
        Migrate.stopping();
        Falls.stopping();
        Players.stopping(server);
    }

    public static void serverStopped(MinecraftServer server) {
        Conflicts.stopped();
    }

    /** Reloads the API data after a successful data reload. */
    public static void dataReloaded(MinecraftServer server, boolean success) {
        // A failed reload leaves Api.load uncalled.
        if (success) {
            Api.load(server);
        }
    }

    /** Set when the API data should be reloaded at the end of the next server tick. */
    private static boolean reloadPending;

    public static void dataReloadedSoon() {
        reloadPending = true;
    }

    public static void levelTickStart(ServerLevel level) {
        Chops.tick(level);
        try {
            Falls.tick(level);
        } catch (RuntimeException e) {
            // A crash mid-tick: the falls are forgotten (their drops stay owed in Pending, returned on the next
            // start) and no display of ours is left standing.
            Falls.crash();
            for (Entity d : level.getAllEntities()) if (Displays.ours(d)) d.discard();
            throw e;
        }
    }

    public static void serverTickEnd(MinecraftServer server) {
        if (reloadPending) {
            // Cleared before loading, so a request raised during the load runs at the end of the
            // next tick.
            reloadPending = false;
            Api.load(server);
        }
        Migrate.tick(server);
        Players.tick(server);
        // Syncs chops once every 20 ticks.
        if (server.m_129921_() % 20 == 0) {
            Chops.sync(server);
        }
        // Read once into a local, so the field being nulled between the check and the call cannot
        // cause a null call.
        Consumer<MinecraftServer> t = testTick;
        if (t != null) {
            t.accept(server);
        }
    }

    public static void join(MinecraftServer server, ServerPlayer player) {
        Migrate.join(server, player);
        Conflicts.tell(player);
        Chops.sendSettings(player);
    }

    public static void leave(ServerPlayer player) {
        Viewers.leave(player);
        Falls.leave(player);
    }

    public static void entityLoad(Entity entity) {
        Migrate.entityLoad(entity);
    }

    public static void blockBroken(ServerLevel level, ServerPlayer player, BlockPos pos, BlockState state) {
        Falls.chop(level, player, pos, state);
    }

    /** Client greeting: only protocol version 4 is accepted. */
    public static void hello(ServerPlayer player, int version) {
        // Any other version is silently ignored, and that client gets no viewer registration,
        // settings or cells.
        if (version != Hello.VERSION) {
            return;
        }
        Viewers.hello(player);
        Chops.sendSettings(player);
        Chops.sendCells(player);
    }

    public static void commands(CommandDispatcher<CommandSourceStack> dispatcher) {
        TimberCommand.register(dispatcher);
    }
}
