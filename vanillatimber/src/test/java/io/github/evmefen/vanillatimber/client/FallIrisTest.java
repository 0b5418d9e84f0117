package io.github.evmefen.vanillatimber.client;

import static org.junit.jupiter.api.Assertions.assertTrue;

import net.irisshaders.iris.shadows.ShadowRenderer;

import org.junit.jupiter.api.Test;

/** With the stand-in Iris and its shader pack: the falling tree casts its shadow into the shadow map. */
class FallIrisTest extends ClientWorld {
    @Test
    void theFallIsDrawnIntoTheShadowPass() {
        join();
        mine(BOTTOM);
        ShadowRenderer.drawn.clear();
        for (int i = 0; i < 4; i++) frame();
        assertTrue(ShadowRenderer.drawn.stream().anyMatch(d -> d.startsWith("solid")), ShadowRenderer.drawn.toString());
    }
}
