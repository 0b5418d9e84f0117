package io.github.evmefen.vanillatimber.client.ui;

import io.github.evmefen.profetsettings.Ctx;
import io.github.evmefen.profetsettings.Gfx;
import io.github.evmefen.vanillatimber.client.TimberScreen;
import io.github.evmefen.vanillatimber.core.Timeline;
import io.github.evmefen.vanillatimber.server.Config.Key;

// Preview of the falling trunk meeting a zombie in its way: pushed aside and hurt by the trunk's damage, or left
// standing when knockback is off.
final class KnockScene extends TreeScene {
   private static final float START = 350, REST = 1500, CLEAR = 300;
   // Where the zombie stands along the fall.
   private static final double MOB = 3;

   private final Grove.Tree tree = new Grove.Tree(Grove.OAK, 5);
   private final Timeline tl = tree.timeline(false, 0);

   @Override public void render(Gfx g, Ctx c, int x, int y, int w, int h) {
      boolean knock = on(Key.KNOCKBACK);
      int damage = get(Key.TRUNK_DAMAGE);
      float broke = START + 600;
      float period = broke + tl.end * MS + REST + CLEAR;
      float t = time(c, period, knock, damage);
      float cx = cx(x, w), gy = y + 110;
      double ft = (t - broke) / MS;
      Diorama.backdrop(g, x + (w - Diorama.W) / 2, y);
      chopAndFall(g, tree, tl, cx, gy, t, START);
      painter.flush(g);
      burst(g, tree, tl, cx, gy, t, broke);

      // The trunk reaches the zombie once its pitch brings it down to the zombie's height.
      double hitAt = hitTick();
      double since = ft - hitAt;
      double mx = MOB, my = 0;
      if (knock && since >= 0) {
         // Pushed along the fall with a hop, slowing as it goes.
         mx += 1.6 * (1 - Math.exp(-since / 4));
         my = Math.max(0, 0.4 * since - 0.08 * since * since);
      }
      float[] s = Grove.screen(cx, gy, mx, my, 0);
      boolean hurt = knock && damage > 0 && since >= 0 && since < 6;
      g.rectF(s[0] - 3, s[1] - 16, 6, 10, hurt ? 0xFFC04040 : 0xFF3A6AA8);
      g.rectF(s[0] - 3, s[1] - 22, 6, 6, hurt ? 0xFFC04040 : 0xFF5C9A4A);
      if (knock && damage > 0 && since >= 0 && since < 30)
         g.vanilla("-" + TimberScreen.shown(Key.TRUNK_DAMAGE, damage), Math.round(s[0]) - 12, Math.round(s[1]) - 34, 0xFFFF5555, true);

      if (t < broke + 80) mine(g, cx, gy, t, START);
      attack(g, c, x, y, w, t >= START && t < broke);
      float rest = period - CLEAR;
      if (t >= rest) Diorama.curtain(g, x, y, w, h, (t - rest) / 270);
      if (!knock) Diorama.note(g, x, y, w, h, t("off.knockback"));
   }

   // The first tick the trunk comes down past the zombie's head, about two blocks up at MOB along the fall.
   private double hitTick() {
      double reach = Math.toDegrees(Math.atan2(MOB, 2));
      for (int i = 0; i <= tl.end; i++) if (tl.p[i] / 100.0 >= reach) return i;
      return tl.end;
   }
}
