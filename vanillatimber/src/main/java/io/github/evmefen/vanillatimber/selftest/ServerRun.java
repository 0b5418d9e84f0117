/*
 * Runs the dedicated-server self test once, after arm installs tick as the server's test hook. On
 * the first tick that passes the readiness checks it records boot, joins a fake player whose
 * connection writes into an in-memory channel that drops all output, records whether exactly one
 * player is listed, and starts the parity run. A daemon watcher thread then polls until parity
 * finishes or the server stops running, and stop writes results and queues the halt on the
 * server's executor. Any failure during startup is recorded and stops the server straight away.
 */
package io.github.evmefen.vanillatimber.selftest;

import com.mojang.authlib.GameProfile;

import io.github.evmefen.vanillatimber.Timber;
import io.github.evmefen.vanillatimber.server.Hooks;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelOutboundHandlerAdapter;
import io.netty.channel.ChannelPromise;
import io.netty.channel.embedded.EmbeddedChannel;
import io.netty.util.ReferenceCountUtil;

import java.lang.reflect.Field;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/**
 * Dedicated-server self test: a fake player joins over an in-memory channel, then the
 * parity checks run against the server.
 */
final class ServerRun {
    /**
     * Name of the fake player, also passed to UUIDUtil to build its UUID.
     */
    private static final String USER = System.getProperty("vanilla_timber.selftest.user", "Builder");
    /**
     * Set before the try block, so a start that throws is never retried on later ticks.
     */
    private static boolean started;

    private ServerRun() {}

    static boolean wanted() {
        // Unlike SelfTest's mode property this lookup has no default, so the server run needs an
        // explicit mode of "server" as well as the output directory.
        return SelfTest.active() && "server".equals(System.getProperty("vanilla_timber.selftest.mode"));
    }

    /**
     * Replaces whatever Hooks.testTick held before.
     */
    static void arm() { Hooks.testTick = ServerRun::tick; }

    private static void tick(MinecraftServer server) {
        if (started || !server.m_6982_() || server.m_129921_() < 20) return;
        started = true;
        try {
            ModTestHook.audit();
            SelfTest.record("boot", true, "dedicated server up");
            join(server);
            // Passes only when the player list holds exactly one entry, the bot on an otherwise
            // empty server; the detail keeps the real count.
            SelfTest.record("bot joined", server.m_6846_().m_11314_().size() == 1,
                    server.m_6846_().m_11314_().size() + " players");

            // The groups property defaults to "all" and is handed to Parity as given.
            Parity.begin(server, System.getProperty("vanilla_timber.selftest.groups", "all"));
        } catch (Throwable t) {
            Timber.LOG.error("[selftest] server run failed to start", t);
            SelfTest.record("server run", false, t.toString());
            stop(server);
            return;
        }

        // Wait for the parity run off the server thread, then halt the server on its own
        // executor.
        Thread watch = new Thread(() -> {
            while (!Parity.finished() && server.m_130010_()) Parity.sleep(50);
            // Reached once Parity.finished() is true or the server no longer reports running,
            // checking every 50 ms.
            stop(server);
        }, "timber-selftest-server");
        watch.setDaemon(true);
        watch.start();
    }

    private static void stop(MinecraftServer server) {
        // Results are written first, then the halt is queued through server.execute so it runs on
        // the server's executor instead of the calling thread.
        SelfTest.writeResults();
        server.execute(() -> server.m_7570_(false));
    }

    private static void join(MinecraftServer server)
            throws ReflectiveOperationException {
        GameProfile profile = new GameProfile(
                UUIDUtil.m_235879_(USER), USER);
        ServerLevel level = server.m_129783_();
        Connection connection =
                new Connection(PacketFlow.SERVERBOUND);
        EmbeddedChannel channel =
                new EmbeddedChannel(new Sink());
        // Put the in-memory channel into the connection's channel field.
        for (Field f : Connection.class.getDeclaredFields()) {
            // Only fields declared with exactly the Channel type are replaced, and every such
            // field gets the same embedded channel.
            if (f.getType() == Channel.class) {
                f.setAccessible(true);
                f.set(connection, channel);
            }
        }
        Bot bot = new Bot(server, level, profile);
        // The connection now writes into Sink, so nothing the server sends to the bot leaves the
        // process.
        server.m_6846_().m_11261_(connection, bot);
    }

    /** Discards all outbound packets. */
    private static final class Sink extends ChannelOutboundHandlerAdapter {
        @Override public void write(ChannelHandlerContext ctx, Object msg,
                                    ChannelPromise promise) {
            // Releasing the message frees reference-counted buffers that no later handler will
            // see.
            ReferenceCountUtil.release(msg);
            // Completing the promise lets callers waiting on the write carry on as if it had been
            // sent.
            promise.trySuccess();
        }
    }

    private static final class Bot extends ServerPlayer {
        Bot(MinecraftServer server, ServerLevel level,
            GameProfile profile) {
            super(server, level, profile);
        }
        @Override public void m_8119_() {
            super.m_8119_();
            // No client sends movement packets, so the bot runs its own player tick and
            // chunk tracking.
            m_9240_();
            ((ServerLevel) m_9236_()).m_7726_().m_8385_(this);
        }
    }
}
