package io.github.evmefen.vanillatimber.client;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.evmefen.vanillatimber.server.Config;

import org.junit.jupiter.api.Test;

/** The client started through its NeoForge entry: the server's fall reaches it over NeoForge's channel and is drawn, and a
 *  chop is drawn through the models the entry wraps on NeoForge's bake event. */
class FallDrawnOnNeoForgeTest extends ClientWorld {
    @Test
    void theFallIsDrawn() {
        join();
        mine(BOTTOM);
        frame();
        frame();
        assertTrue(frame().stream().anyMatch(l -> l.startsWith("solid") || l.startsWith("cutout")));
    }

    @Test
    void aChopIsDrawnFromTheWrappedModel() {
        join();
        Config.set(Config.Key.CHOPS, 1);
        mine(BOTTOM);
        tick(2);
        assertNotNull(mc.levelRenderer.cellsFromModelData().get(BOTTOM));
    }
}
