package io.github.evmefen.harvestsweep.client.ui;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceLocation;

import org.junit.jupiter.api.Test;

/** The harvest show of the settings preview. */
class CropShowTest {
    /** The texel and size of each bit one frame of a popped plot throws off. */
    static List<String> bits(float ticks) {
        List<String> out = new ArrayList<>();
        new CropShow().bits(new FieldStage() {
            @Override void bit(ResourceLocation tex, double x, double y, double z, float size, int u, int v, float fade) {
                out.add(u + "," + v + "," + size);
            }

            @Override void puff(double x, double y, double z, float progress) {}
        }, 0, 0, 1000 + ticks * CropShow.MS, 1000, "pop", 1, 7);
        return out;
    }

    @Test
    void eachBitKeepsItsLookWhileEarlierOnesExpire() {
        // Pop bits fly from 3.4 ticks (plus a delay under 0.6) and live 6 to 9 ticks.
        List<String> all = bits(5);
        boolean someExpired = false;
        for (float t = 8; t < 14; t += 0.5f) {
            List<String> alive = bits(t);
            someExpired |= !alive.isEmpty() && alive.size() < all.size();
            assertTrue(all.containsAll(alive), "at " + t + " ticks: " + alive + " not among " + all);
        }
        assertTrue(someExpired);
    }
}
