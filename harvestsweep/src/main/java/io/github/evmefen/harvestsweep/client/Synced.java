package io.github.evmefen.harvestsweep.client;

import io.github.evmefen.harvestsweep.net.ConfigPayload;

/** The sweep rules the server last sent; null while it sent none (a server without this mod), and after leaving. */
public final class Synced {
    private static ConfigPayload rules;

    private Synced() {}

    public static ConfigPayload get() {
        return rules;
    }

    public static void set(ConfigPayload received) {
        rules = received;
    }
}
