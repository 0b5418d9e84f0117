package io.github.evmefen.vanillatimber.client.ui;

import io.github.evmefen.profetsettings.Ctx;
import io.github.evmefen.profetsettings.Gfx;
import io.github.evmefen.vanillatimber.core.Timeline;
import io.github.evmefen.vanillatimber.server.Config;
import io.github.evmefen.vanillatimber.server.Config.Key;

import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.world.item.ItemStack;

// A preview with a tree in it: the settings it shows (the page's live values, or pinned ones for a preset), the
// strikes, the fall played from the tree's Timeline, and the logs it drops.
abstract class TreeScene extends Stage {
   // Ticks a popped ring's log takes to hop out as an item.
   static final double HOP = 4;

   final Grove.Painter painter = new Grove.Painter();
   final Grove.Pose pose = new Grove.Pose();
   final Tool axe = Tool.axe();
   private Map<Key, Integer> pinned;

   // Shows these values instead of the page's.
   TreeScene pin(Map<Key, Integer> values) {
      pinned = values;
      return this;
   }

   int get(Key k) {
      if (pinned != null) return pinned.getOrDefault(k, k.def);
      TimberSettings.Values v = TimberSettings.live;
      return v != null ? v.get(k) : Config.get(k);
   }

   boolean on(Key k) {
      return get(k) != 0;
   }

   // Preview pixels per tool-model unit.
   float K() {
      return 0.25f;
   }

   // Where the trunk stands: left of the middle, so the fallen tree fits on its right.
   float cx(int x, int w) {
      return x + w / 2f - 24;
   }

   // Strikes from start, the break 600 ms later, then the fall and the popped logs as items.
   void chopAndFall(Gfx g, Grove.Tree tree, Timeline tl, float cx, float floor, float time, float start) {
      float broke = start + 600;
      double ft = (time - broke) / MS;
      Grove.Look look = new Grove.Look();
      if (time < broke) {
         look.crack = time >= start ? Math.min(9, (int) ((time - start) / 600 * 10)) : -1;
         Grove.shadows(g, cx, floor, tree, null, look);
         Grove.standing(g, painter, cx, floor, tree, look);
         return;
      }
      if (ft < tl.end) {
         Grove.Pose at = pose.at(tl, tree, ft);
         Grove.shadows(g, cx, floor, tree, at, look);
         Grove.draw(g, painter, cx, floor, tree, at, look);
      }
      cutLog(tree, cx, floor, ft);
      for (int k = 0; k < tree.h; k++) {
         if (!tree.logRings[k] || tl.popTick[k] < 0) continue;
         double born = tl.popTick[k] - 1 + HOP;
         if (ft < born) continue;
         double[] q = new double[3];
         new Grove.Pose().at(tl, tree, born).place(0, k + 0.5, 0, k, false, q);
         logItem(tree, cx, floor, q[0], Math.max(0, q[1] - 0.125), q[2], 0.02 * (k % 2 == 0 ? 1 : -1), 0.2, ft - born, k);
      }
   }

   // The leaves bursting where the crown hit the ground.
   void burst(Gfx g, Grove.Tree tree, Timeline tl, float cx, float floor, float time, float broke) {
      double ft = (time - broke) / MS;
      if (time >= broke && tl.leavesGone >= 0)
         leafBurst(g, cx, floor, tree, new Grove.Pose().at(tl, tree, tl.leavesGone - 1), (float) (ft - (tl.leavesGone - 1)), true);
   }

   // The axe striking from start until the break.
   void mine(Gfx g, float cx, float floor, float time, float start) {
      g.pushTranslate(cx - K() * 99, floor - K() * 71);
      g.scale(K(), K());
      axe.draw(g, 0, 0, swing(time, start, start + 600, true));
      g.pop();
   }

   // The attack key, held while pressed.
   void attack(Gfx g, Ctx c, int x, int y, int w, boolean pressed) {
      g.binding(Minecraft.getInstance().options.keyAttack, x + 46, y + 114, c.sz.fs, pressed);
   }

   // An inventory slot, 18 pixels square.
   void slot(Gfx g, int x, int y) {
      g.recessed(x, y, 18, 18);
   }

   // An item with its count and wear bar.
   void item(Gfx g, ItemStack s, int x, int y) {
      g.item(s, x, y);
      g.itemDecorations(s, x, y);
   }

   // A log item thrown from (x, y, z) with a speed, t ticks later; it bobs once it lies on the ground.
   void logItem(Grove.Tree tree, float cx, float gy, double x, double y, double z, double vx, double vy, double t, int k) {
      if (t < 0) return;
      double[] p = fall(x, y, vx, vy, t);
      double lift = p[2] >= 0 ? bob(p[2]) : 0;
      // Items from neighbouring rings lie a little apart across the fall.
      double dz = z + (k % 3 - 1) * 0.15;
      painter.cube(cx, gy, p[0], p[1] + 0.125 + lift, dz, 0.25, 0.25,
            tex(tree.species.log()), tex(tree.species.top()), 0xFFFFFFFF);
   }

   // The mined log, dropped at the stump when the tree broke ft ticks ago.
   void cutLog(Grove.Tree tree, float cx, float gy, double ft) {
      logItem(tree, cx, gy, 0, 0.3, 0, -0.03, 0.2, ft, 1);
   }

   // Bits of leaf (or cloud, when not leaves) flying out from the crown's cells at the pose, t ticks on.
   void leafBurst(Gfx g, float cx, float gy, Grove.Tree tree, Grove.Pose at, float t, boolean leaves) {
      if (t < 0 || t > 14) return;
      java.util.Random r = new java.util.Random(7);
      double[] q = new double[3];
      int base = leaves ? tree.species.tint() : 0xFFF0F0F0;
      for (Grove.Cell c : tree.cells) {
         if (!c.leaf() && leaves) continue;
         at.place(c.x(), c.y() + 0.5, c.z(), c.y(), c.leaf(), q);
         for (int i = 0; i < 2; i++) {
            double vx = (r.nextDouble() - 0.5) * 0.3, vy = r.nextDouble() * 0.25, vz = (r.nextDouble() - 0.5) * 0.3;
            double y = Math.max(0, q[1] + vy * t - 0.02 * t * t);
            float[] s = Grove.screen(cx, gy, q[0] + vx * t, y, q[2] + vz * t);
            int a = (int) (255 * (1 - t / 14f));
            g.rectF(s[0] - 1, s[1] - 1, leaves ? 2 : 3, leaves ? 2 : 3, a << 24 | base & 0xFFFFFF);
         }
      }
   }
}
