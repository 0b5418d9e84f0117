package io.github.evmefen.vanillatimber.client.ui;

import io.github.evmefen.profetsettings.Ctx;
import io.github.evmefen.profetsettings.Gfx;
import io.github.evmefen.vanillatimber.core.Timeline;
import io.github.evmefen.vanillatimber.server.Chops;
import io.github.evmefen.vanillatimber.server.Config.Key;

// Preview of chop mode: with it on, the trunk takes as many chops as the curve gives a tree of its logs, each one
// cutting deeper, before it falls; with it off, one mining fells it.
final class ChopScene extends TreeScene {
   private static final float START = 350, CHOP = 600, REST = 1500, CLEAR = 300;

   private final Grove.Tree tree = new Grove.Tree(Grove.OAK, 5);
   private final Timeline tl = tree.timeline(false, 0);

   @Override public void render(Gfx g, Ctx c, int x, int y, int w, int h) {
      boolean chops = on(Key.CHOPS);
      int needed = chops ? Chops.needed(tree.h, get(Key.CHOP_CURVE)) : 1;
      // The last chop fells the tree, as one mining does.
      float last = START + (needed - 1) * CHOP, broke = last + CHOP;
      float period = broke + tl.end * MS + REST + CLEAR;
      float t = time(c, period, chops, needed);
      float cx = cx(x, w), gy = y + 110;
      Diorama.backdrop(g, x + (w - Diorama.W) / 2, y);

      int done = t < START ? 0 : Math.min(needed, (int) ((t - START) / CHOP));
      if (t < last) {
         // Each chop leaves the cut log thinner, the rest of the tree standing on it.
         Grove.Look look = new Grove.Look();
         look.stumpGone = true;
         Grove.shadows(g, cx, gy, tree, null, look);
         Grove.standing(g, painter, cx, gy, tree, look);
         double width = 1 - 0.6 * done / needed;
         painter.cube(cx, gy, 0, 0.5, 0, width, 1, tex(tree.species.log()), tex(tree.species.top()), 0xFFFFFFFF);
      } else chopAndFall(g, tree, tl, cx, gy, t, last);
      painter.flush(g);
      burst(g, tree, tl, cx, gy, t, broke);
      if (chops) g.vanilla(done + " / " + needed, x + w - 40, y + 8, 0xFFEDEAE4, true);

      if (t < broke + 80) mine(g, cx, gy, t < last ? START + (t - START) % CHOP : t, t < last ? START : last);
      attack(g, c, x, y, w, t >= START && t < broke);
      float rest = period - CLEAR;
      if (t >= rest) Diorama.curtain(g, x, y, w, h, (t - rest) / 270);
   }
}
