/*
 * Draws one frame of a looping scene in which a four-high oak is felled while an iron axe sits in
 * a corner slot, so the durability setting can be compared on and off. The cost of the felling is
 * one point per log ring when the setting is on, and one point when it is off. When that cost
 * reaches LEFT, the axe vanishes from the slot at the break time and a burst of shards takes its
 * place. The loop lasts the break time plus the tree timeline plus REST and CLEAR, and a curtain
 * closes over the final CLEAR milliseconds.
 */
package io.github.evmefen.vanillatimber.client.ui;

import io.github.evmefen.profetsettings.Ctx;
import io.github.evmefen.profetsettings.Gfx;
import io.github.evmefen.vanillatimber.core.Timeline;
import io.github.evmefen.vanillatimber.server.Config;

import java.util.Random;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Axe durability preview: with the durability setting on, a felling costs one point per log and
 * breaks the nearly worn axe; with it off, it costs a single point.
 */
final class DurabilityScene extends TreeScene {
    private static final float START = 350;
    private static final float REST = 1500;
    private static final float CLEAR = 300;
    /**
     * Durability points left on the axe before the felling; any cost of LEFT or more breaks it.
     */
    private static final int LEFT = 3;

    private final Grove.Tree tree = new Grove.Tree(Grove.OAK, 4);
    private final Timeline tl = tree.timeline(false, 0);
    private ItemStack axe;

    /**
     * Built lazily on first use; if building the stack throws, this call returns null and the axe
     * field stays null, so the next frame tries again.
     */
    private ItemStack axe() {
        if (axe == null) {
            try {
                axe = new ItemStack(Items.IRON_AXE);
            } catch (RuntimeException e) {
                return null;
            }
        }
        return axe;
    }

    @Override
    public void render(Gfx g, Ctx c, int x, int y, int w, int h) {
        boolean wear = on(Config.Key.DURABILITY);
        float broke = 950;
        // For example, with tl.end ticks the period is 950 + tl.end * MS + 1500 + 300
        // milliseconds.
        float period = broke + tl.end * MS + REST + CLEAR;
        float time = time(c, period, wear);
        float cx = cx(x, w);
        float floor = y + 110;
        Diorama.backdrop(g, x + (w - Diorama.W) / 2, y);

        int logs = 0;
        // Counts the log rings that are set; this count is the cost when the setting is on.
        for (boolean b : tree.logRings) {
            if (b) logs++;
        }

        int cost = wear ? logs : 1;
        // With the setting on and four rings, the cost is 4, which is at least 3, so the axe
        // breaks at 950; with the setting off the cost is 1 and it never breaks.
        boolean broken = time >= broke && cost >= LEFT;

        chopAndFall(g, tree, tl, cx, floor, time, START);
        painter.flush(g);
        burst(g, tree, tl, cx, floor, time, broke);

        // The swing keeps going for 80 ms after the break so it does not stop in the same frame
        // the axe vanishes.
        if (!broken || time < broke + 80) {
            mine(g, cx, floor, time, START);
        }

        attack(g, c, x, y, w, time >= START && time < broke);

        int sx = x + w - 30;
        int sy = y + 8;
        slot(g, sx, sy);
        ItemStack s = axe();

        if (s != null && !broken) {
            // Before the break the slot shows 3 points left; after it, 3 - cost, so a cost of 1
            // leaves 2, floored at 1.
            s.setDamageValue(s.getMaxDamage() - (time >= broke ? Math.max(1, LEFT - cost) : LEFT));
            item(g, s, sx + 1, sy + 1);
        }

        if (broken) {
            shards(g, sx + 9, sy + 9, (time - broke) / MS);
        }

        float clear = period - CLEAR;

        if (time >= clear) {
            Diorama.curtain(g, x, y, w, h, (time - clear) / 270);
        }

        if (!wear) {
            Diorama.note(g, x, y, w, h, t("off.durability"));
        }
    }

    /**
     * Throws six 3x3 pieces of the axe texture on ballistic paths from the slot centre and stops
     * drawing them once t is past 14.
     */
    private static void shards(Gfx g, int cx, int cy, double t) {
        if (t > 14) {
            return;
        }

        // A fixed seed gives every frame the same velocities and texture cells, so each piece
        // moves smoothly along one path.
        Random r = new Random(5);

        for (int i = 0; i < 6; i++) {
            double vx = (r.nextDouble() - .5) * 3.0;
            double vy = -1.5 - r.nextDouble() * 1.5;
            double px = cx + vx * t;
            double py = cy + vy * t + .25 * t * t;
            int u = r.nextInt(12);
            int v = r.nextInt(12);
            g.pushTranslate((float) px, (float) py);
            g.blit(Tool.itemTexture(), 0, 0, u, v, 3, 3, 3, 3, 16, 16, 0xFFFFFFFF);
            g.pop();
        }
    }
}
