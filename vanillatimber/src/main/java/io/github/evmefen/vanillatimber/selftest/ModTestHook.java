package io.github.evmefen.vanillatimber.selftest;

import io.github.evmefen.vanillatimber.platform.Platform;
import io.github.evmefen.vanillatimber.server.Config;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/**
 * The audit before a run: what the scenes start from. They expect every setting at its default and, for the parity
 * scene, the test blocks registered; the audit records what differs.
 */
final class ModTestHook {
    private ModTestHook() {}

    static void audit() {
        List<String> changed = new ArrayList<>();
        for (Config.Key k : Config.Key.values()) if (Config.get(k) != k.def) changed.add(k.json + "=" + Config.get(k));
        boolean blocks = BuiltInRegistries.BLOCK.containsKey(new ResourceLocation("vanilla_timber", "test_log"));
        SelfTest.record("audit", changed.isEmpty() && blocks == TestBlocks.wanted(),
                Platform.get().loader() + ", Timber " + Platform.get().modVersion("vanilla_timber")
                        + ", settings " + (changed.isEmpty() ? "at their defaults" : "changed: " + String.join(" ", changed))
                        + ", test blocks " + (blocks ? "registered" : "not registered")
                        + (blocks == TestBlocks.wanted() ? "" : " (the parity scene " + (blocks ? "does not run" : "needs them") + ")"));
    }
}
