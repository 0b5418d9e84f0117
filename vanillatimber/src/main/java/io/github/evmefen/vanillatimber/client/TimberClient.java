/*
 * Routes client lifecycle events and received network payloads to the static client stores
 * ClientFalls, ChoppedCells and ChopClient. init stores the Platform.Client that joined later uses
 * to send Hello, so init must run before joined. Joining and leaving both clear falls and chopped
 * cells; leaving also resets ChopClient. Each level tick advances chopped cells first, then falls.
 */
package io.github.evmefen.vanillatimber.client;

import io.github.evmefen.profetsettings.ProfetSettings;
import io.github.evmefen.vanillatimber.client.ui.TimberSettings;
import io.github.evmefen.vanillatimber.net.ChopCells;
import io.github.evmefen.vanillatimber.net.Hello;
import io.github.evmefen.vanillatimber.net.Settings;
import io.github.evmefen.vanillatimber.net.TreeFall;
import io.github.evmefen.vanillatimber.platform.Platform;

import net.minecraft.client.multiplayer.ClientLevel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Client entry point; networking goes through {@link Platform}. */
public final class TimberClient {
    public static final Logger LOG = LoggerFactory.getLogger("Profet's Timber");

    /** False when the system property {@code vanilla_timber.draw} is "server". */
    public static final boolean DRAW_LOCAL = !"server".equals(System.getProperty("vanilla_timber.draw"));

    /**
     * Null until init runs; joined dereferences it with no null check.
     */
    private static Platform.Client net;

    private TimberClient() {}

    public static void init(Platform.Client client) {
        net = client;
        io.github.evmefen.profetsettings.ProfetSettings.register("vanilla_timber", TimberSettings::create);
        LOG.info("Profet's Timber client loaded");
    }

    public static void joined() {
        ClientFalls.clear();
        ChoppedCells.clear();
        // Only announce ourselves when falls are drawn locally and the server accepts the packet.
        if (DRAW_LOCAL && net.canSendToServer(Hello.TYPE)) {
            net.sendToServer(new Hello(Hello.VERSION));
        }
    }

    public static void left() {
        ClientFalls.clear();
        // Clears the state that received(Settings) passes to ChopClient.set; joined does not reset
        // it.
        ChopClient.reset();
        ChoppedCells.clear();
    }

    public static void received(TreeFall fall) {
        ClientFalls.onPayload(fall);
    }

    public static void received(Settings settings) {
        ChopClient.set(settings);
    }

    public static void received(ChopCells cells) {
        ChoppedCells.apply(cells);
    }

    public static void levelTick(ClientLevel level) {
        ChoppedCells.tick(level);
        ClientFalls.tick(level);
    }
}
