/*
 * Holds the mod namespace and shared logger, builds namespaced resource locations, and on init
 * loads the config before logging startup.
 */
package io.github.evmefen.harvestsweep;

import net.minecraft.resources.ResourceLocation;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Entry point and constants shared by both sides. */
public final class HarvestSweep {
    public static final String ID = "harvestsweep";
    public static final Logger LOG = LoggerFactory.getLogger("Harvest Sweep");

    private HarvestSweep() {}

    /**
     * Prefixes the path with the mod namespace, so id("sweep") names harvestsweep:sweep.
     */
    public static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath(ID, path);
    }

    public static void init() {
        Config.load();
        LOG.info("Harvest Sweep loaded");
    }
}
