package io.github.evmefen.vanillatimber.client.ui;

import io.github.evmefen.profetsettings.Ctx;
import io.github.evmefen.profetsettings.Gfx;
import io.github.evmefen.vanillatimber.core.Timeline;
import io.github.evmefen.vanillatimber.server.Config.Key;

// Preview of a felled tree's fall and what follows it: the animation and its style, where the drops go, the logs
// that stay on the ground as blocks, and the sapling planted at the stump.
final class FallScene extends TreeScene {
   private static final float START = 350, REST = 1500, CLEAR = 300;

   enum Topic { FALL, DROPS, LAND, REPLANT }

   private final Topic topic;
   private final Grove.Tree tree = new Grove.Tree(Grove.OAK, 5);

   FallScene(Topic topic) {
      this.topic = topic;
   }

   @Override public void render(Gfx g, Ctx c, int x, int y, int w, int h) {
      boolean animate = on(Key.ANIMATION), poof = get(Key.STYLE) == 1, atPlayer = get(Key.DROPS) == 1;
      int land = get(Key.LAND_BLOCKS);
      boolean replant = on(Key.REPLANT);
      Timeline tl = tree.timeline(poof, animate ? land : 0);
      float broke = START + 600;
      float fall = animate ? tl.end * MS : 0;
      float period = broke + fall + REST + CLEAR;
      float t = time(c, period, animate, poof, atPlayer, land, replant, topic);
      float cx = cx(x, w), gy = y + 110;
      double ft = (t - broke) / MS;
      Diorama.backdrop(g, x + (w - Diorama.W) / 2, y);

      if (animate) chopAndFall(g, tree, tl, cx, gy, t, START);
      else {
         // Without the animation the tree is gone at the break and its logs drop at the stump.
         Grove.Look look = new Grove.Look();
         look.crack = t >= START && t < broke ? Math.min(9, (int) ((t - START) / 600 * 10)) : -1;
         if (t < broke) {
            Grove.shadows(g, cx, gy, tree, null, look);
            Grove.standing(g, painter, cx, gy, tree, look);
         } else for (int k = 0; k < tree.h; k++) logItem(tree, cx, gy, 0, 0.3, 0, 0.03 * (k - 2), 0.2, ft, k);
      }
      if (animate && ft >= tl.end) {
         if (topic == Topic.LAND) lying(tl, cx, gy);
         if (topic == Topic.REPLANT && replant) sapling(cx, gy);
      }
      painter.flush(g);
      if (animate && !poof) burst(g, tree, tl, cx, gy, t, broke);
      // The poof style's cloud when the tree vanishes.
      if (animate && poof) leafBurst(g, cx, gy, tree, new Grove.Pose().at(tl, tree, tl.end - 1), (float) (ft - (tl.end - 1)), false);
      if (topic == Topic.DROPS && atPlayer && t >= broke) g.vanilla("+" + tree.h, x + 16, y + 92, 0xFFFFFF55, true);

      if (t < broke + 80) mine(g, cx, gy, t, START);
      attack(g, c, x, y, w, t >= START && t < broke);
      float rest = period - CLEAR;
      if (t >= rest) Diorama.curtain(g, x, y, w, h, (t - rest) / 270);

      String off = !animate ? t("off.animation")
            : topic == Topic.LAND && land <= 0 ? t("off.land")
            : topic == Topic.REPLANT && !replant ? t("off.replant") : null;
      if (off != null) Diorama.note(g, x, y, w, h, off);
   }

   // The landing rings' logs lying in the cells the fall put them in.
   private void lying(Timeline tl, float cx, float gy) {
      Grove.Pose at = pose.at(tl, tree, tl.end);
      double[] q = new double[3];
      for (int k = 0; k < tree.h; k++) {
         if (!tl.landed[k]) continue;
         at.place(0, k + 0.5, 0, k, false, q);
         painter.cube(cx, gy, Math.round(q[0]), Math.floor(q[1]) + 0.5, Math.round(q[2]), 1, 1,
               tex(tree.species.log()), tex(tree.species.top()), 0xFFFFFFFF);
      }
   }

   // A sapling at the stump: two crossed planes.
   private void sapling(float cx, float gy) {
      var tex = tex("oak_sapling");
      painter.face(0.5, tex, cx, gy, -0.5, 1, -0.5, 1, 0, 1, 0, -1, 0, 0xFFFFFFFF, 1f);
      painter.face(0.5, tex, cx, gy, -0.5, 1, 0.5, 1, 0, -1, 0, -1, 0, 0xFFFFFFFF, 0.85f);
   }
}
