/*
 * Tests what the client draws when a tree is felled: the tipping trunk, the darkened sky light
 * under it, a log cut in chop mode and the poof style's clouds. Each test joins the world set up
 * by ClientWorld, mines the oak's bottom log, and then steps ticks and frames until the server's
 * packets have arrived and the fall has played out. fallFrames is the shared driver; it also
 * checks, on every frame, that the pitch drawn matches the fall's timeline at the time drawn.
 */
package io.github.evmefen.vanillatimber.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.evmefen.vanillatimber.core.Cut;
import io.github.evmefen.vanillatimber.core.Timeline;
import io.github.evmefen.vanillatimber.server.Config;

import java.util.List;

import net.minecraft.client.particle.Particle;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.world.level.LightLayer;

import org.junit.jupiter.api.Test;

/** What the client draws of a felling: the fall, its shadow on the ground, the chopped trunk and the poof's clouds. */
class FallDrawnTest extends ClientWorld {
    /** Frames until the fall the server sent has been drawn and is over; the most block vertices one frame drew. */
    int fallFrames(List<Double> pitches) {
        // The largest per-frame total of block vertices, so a caller can tell that any of the fall
        // was drawn at all.
        int most = 0;
        // At least three frames run even while nothing is active yet, so the fall packet has time
        // to arrive; after that the loop stops once no fall is active, with 80 frames as a hard
        // cap.
        for (int i = 0; i < 80 && (i < 3 || ClientFalls.active() > 0); i++) {
            int n = 0;
            // Each layer entry ends in ":count", so "solid:240" adds 240; entity layers are left
            // out so only block geometry counts.
            for (String layer : frame()) if (!layer.startsWith("entity")) n += Integer.parseInt(layer.substring(layer.lastIndexOf(':') + 1));
            most = Math.max(most, n);
            // A NaN pitch means no fall was drawn this frame, so there is nothing to check against
            // the timeline.
            if (!Double.isNaN(ClientFalls.drawnPitch())) {
                Timeline.Sample s = ClientFalls.timeline().sample(ClientFalls.drawnTau(), new Timeline.Sample());
                assertEquals(s.pitch, ClientFalls.drawnPitch(), 1e-6, "the pitch drawn is the fall's timeline at the time drawn");
                pitches.add(ClientFalls.drawnPitch());
            }
        }
        return most;
    }

    @Test
    void aFelledTreeIsDrawnTippingOverUntilItLies() {
        join();
        mine(BOTTOM);
        List<Double> pitches = new java.util.ArrayList<>();
        assertTrue(fallFrames(pitches) > 0, "the fall is drawn");
        // Pitches are compared exactly, so the first drawn frame must be at pitch 0 and not just
        // close to it.
        assertTrue(pitches.stream().anyMatch(p -> p == 0), "it starts upright");
        // Half a unit of slack below the hit pitch allows for the last frame landing between
        // timeline samples.
        assertTrue(pitches.stream().anyMatch(p -> p >= ClientFalls.timeline().spec.hit() - 0.5), "it comes down on the ground");
        assertEquals(0, ClientFalls.active());
        // The fall has ended, so a further frame must draw no solid or cutout layer for it.
        assertFalse(frame().stream().anyMatch(l -> l.startsWith("solid") || l.startsWith("cutout")), "nothing of it is drawn once it is over");
    }

    @Test
    void theGroundUnderTheFallDarkensAndLightensAgainOnceItIsOver() {
        join();
        mine(BOTTOM);
        // Two frames let the fall arrive and begin, so that the lowered sky light can be seen.
        frame();
        frame();
        assertNotNull(mc.level.getLightEngine().heldLower(LightLayer.SKY), "sky light sinks under the falling tree");
        fallFrames(new java.util.ArrayList<>());
        // Twelve more frames give the shadow time to fade after the fall itself is over.
        for (int i = 0; i < 12; i++) frame();
        assertNull(mc.level.getLightEngine().heldLower(LightLayer.SKY), "the shadow has faded");
    }

    @Test
    void aChopInChopModeCutsTheLogOnTheClientUntilTheClientLeaves() {
        join();
        Config.set(Config.Key.CHOPS, 1);
        mine(BOTTOM);
        // Two ticks let the chop reach the client before its cut cells are read.
        tick(2);
        assertNotEquals(Cut.WHOLE, ChoppedCells.box(BOTTOM));
        String drawn = mc.levelRenderer.cellsFromModelData().get(BOTTOM);
        assertNotNull(drawn, "the cut log is drawn from its cells");
        // Leaving the server must clear every chopped cell the client holds.
        mc.disconnect();
        assertFalse(ChoppedCells.any());
    }

    @Test
    void thePoofStyleLeavesCloudsWhereTheTreeLay() {
        join();
        Config.set(Config.Key.STYLE, 1);
        mine(BOTTOM);
        fallFrames(new java.util.ArrayList<>());
        List<Particle> clouds = mc.particleEngine.particles.stream().filter(p -> p.options == ParticleTypes.POOF).toList();
        assertFalse(clouds.isEmpty());
        // The clouds must lie past the bottom log in z, which is along the fall.
        assertTrue(clouds.stream().allMatch(p -> p.getZ() > BOTTOM.getZ()), "along the fall, away from the player");
    }
}
