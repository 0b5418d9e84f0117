package io.github.evmefen.vanillatimber;

import io.github.evmefen.vanillatimber.platform.Platform;
import io.github.evmefen.vanillatimber.server.Config;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** The mod's shared holder: its log and the platform of the loader it runs on. */
public final class Timber {
    public static final Logger LOG = LoggerFactory.getLogger("vanilla_timber");

    private static volatile Platform platform;

    private Timber() {}

    /** Called first by each loader's entry: keeps the platform, then reads the config file from its config folder. */
    public static void init(Platform p) {
        platform = p;
        Config.load();
    }

    public static Platform platform() {
        return platform;
    }
}
