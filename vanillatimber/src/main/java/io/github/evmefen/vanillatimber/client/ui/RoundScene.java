package io.github.evmefen.vanillatimber.client.ui;

import io.github.evmefen.profetsettings.Ctx;
import io.github.evmefen.profetsettings.Gfx;
import io.github.evmefen.vanillatimber.core.Timeline;
import io.github.evmefen.vanillatimber.server.Config.Key;

import net.minecraft.network.chat.Component;
import net.minecraft.client.Minecraft;

// Preview for the felling gates (sneak, tool, protection, feedback). Each
// loop plays one or more rounds of striking the tree; a round fells it only
// when it passes the current settings, otherwise the tree stays standing.
final class RoundScene extends TreeScene {
   // Timings in ms. PLACE is the lead spent placing the wall in PROTECT,
   // before the first strike.
   private static final float START = 350, PLACE_AT = 100, PLACE_GAP = 100, PLACE = 650, REST = 1000, WALL_REST = 1500, CLEAR = 300;
   private static final int SNEAK_KEY_X = 60;

   // One round: whether sneak is held and whether a stick is used instead of an axe.
   record Round(boolean sneak, boolean stick) {}

   enum Topic { SNEAK, TOOL, PROTECT, FEEDBACK }

   private final Topic topic;
   private final Tool stick = Tool.of("stick", false);
   private final Grove.Tree tree;
   private Timeline tl;
   private boolean joined;

   RoundScene(Topic topic) {
      this.topic = topic;
      tree = new Grove.Tree(Grove.OAK, 5);
      // The protect demo adds placed blocks beside the trunk: two rows of three.
      if (topic == Topic.PROTECT)
         for (int py = 0; py < 2; py++) for (int pz = 1; pz <= 3; pz++) {
            Grove.Cell c = new Grove.Cell(0, py, pz, false);
            tree.cells.add(c);
            tree.placed.add(c);
         }
   }

   // The timeline is rebuilt whenever the wall's state flips; ring 0 is
   // marked only in PROTECT with protection off.
   private Timeline timeline() {
      boolean wall = topic == Topic.PROTECT && !on(Key.PROTECT);
      // The cached timeline is reused across frames and rebuilt only on the first call or when the
      // wall flag differs from the one it was built with.
      if (tl == null || wall != joined) {
         joined = wall;
         // Ring 0 is written before the rebuild below, so the new timeline is taken with the
         // current wall state.
         tree.logRings[0] = wall;
         tl = tree.timeline(false, 0);
      }
      return tl;
   }

   private Round[] rounds() {
      // In TOOL, PROTECT and FEEDBACK the rounds sneak exactly when the setting requires it, so
      // sneak never blocks them.
      boolean must = get(Key.SNEAK) == 1; // the standing sneak rule
      return switch (topic) {
         case SNEAK    -> new Round[] { new Round(false, false), new Round(true, false) };
         // Both rounds share the same sneak state, axe first and stick second, so only the tool
         // decides between them.
         case TOOL     -> new Round[] { new Round(must, false), new Round(must, true) };
         case PROTECT, FEEDBACK -> new Round[] { new Round(must, false) };
      };
   }

   // The tree falls only when this round passes the sneak and tool gates;
   // FEEDBACK never fells.
   private boolean fells(Round r) {
      if (topic == Topic.FEEDBACK) return false;
      int sn = get(Key.SNEAK);
      // 0 means sneaking blocks a fell and 1 means sneaking is required; any other value leaves
      // sneak out of it.
      if (sn == 0 && r.sneak() || sn == 1 && !r.sneak()) return false;
      // A stick only fails while REQUIRE_AXE is on; an axe always passes this gate.
      return !r.stick() || !on(Key.REQUIRE_AXE);
   }

   // PROTECT spends its lead placing the wall; every other topic opens striking.
   private float lead() { return topic == Topic.PROTECT ? PLACE : 0; }

   private float length(Round r) {
      // A felling round spends the timeline's length in ticks times MS; a round that doesn't fell
      // spends a flat 900 ms.
      float fall = fells(r) ? timeline().end * MS : 900;
      // A non-felling SNEAK round runs 0 + 350 + 600 + 900 + 1000 + 300 = 3150 ms.
      return lead() + START + 600 + fall + (topic == Topic.PROTECT ? WALL_REST : REST) + CLEAR;
   }

   @Override public void render(Gfx g, Ctx c, int x, int y, int w, int h) {
      Round[] rs = rounds();
      float period = 0;
      for (Round r : rs) period += length(r);
      // The clock is keyed on these four settings' values along with the summed period of all
      // rounds.
      float t = time(c, period, get(Key.SNEAK), get(Key.REQUIRE_AXE), get(Key.PROTECT), get(Key.FEEDBACK));
      int i = 0;
      while (i < rs.length - 1 && t >= length(rs[i])) t -= length(rs[i++]);
      Round r = rs[i];
      boolean fells = fells(r);
      boolean wall = on(Key.PROTECT);
      Timeline tl = timeline();
      float cx = cx(x, w);
      float gy = y + 110;

      Diorama.backdrop(g, x + (w - Diorama.W) / 2, y);

      float pre = lead();
      float strike0 = pre + START, broke = strike0 + 600;
      // Ticks since the break; negative before it.
      double ft = (t - broke) / MS;
      Grove.Look look = new Grove.Look();
      look.placedStay = wall;
      if (topic == Topic.PROTECT) look.placedShown = placed(t);

      // The standing tree is drawn for the whole round when it doesn't fell, and before the break
      // when it does.
      if (t < broke || !fells) {
         // Crack stages while the strikes land.
         look.crack = t >= strike0 && t < broke ? Math.min(9, (int) ((t - strike0) / 600 * 10)) : -1;
         // Once broken, the bottom log is gone and drops as an item.
         look.stumpGone = t >= broke;
         Grove.shadows(g, cx, gy, tree, null, look);
         Grove.standing(g, painter, cx, gy, tree, look);
         if (t >= broke) logItem(tree, cx, gy, 0, 0.3, 0, 0.03, 0.2, ft, 0);
      } else if (ft < tl.end) {
         Grove.Pose at = pose.at(tl, tree, ft);
         Grove.shadows(g, cx, gy, tree, at, look);
         Grove.draw(g, painter, cx, gy, tree, at, look);
      } else if (topic == Topic.PROTECT && wall) {
         // After the fall only the placed blocks remain.
         look.onlyPlaced = true;
         Grove.shadows(g, cx, gy, tree, null, look);
         Grove.standing(g, painter, cx, gy, tree, look);
      }
      if (fells && t >= broke) {
         cutLog(tree, cx, gy, ft);
         // Popped logs drop as items from where they were.
         for (int k = 0; k < tree.h; k++) {
            // Only rings that are marked and have a pop tick (not negative) drop an item.
            if (!tree.logRings[k] || tl.popTick[k] < 0) continue;
            // A ring popped at tick 10 shows its item from tick 13.
            double born = tl.popTick[k] - 1 + HOP;
            if (ft < born) continue;
            double[] q = new double[3];
            new Grove.Pose().at(tl, tree, born).place(0, k + 0.5, 0, k, false, q);
            // Items drift left or right by ring parity, and the height is held at 0 or above after
            // the 0.125 drop.
            logItem(tree, cx, gy, q[0], Math.max(0, q[1] - 0.125), q[2],
                  0.02 * (k % 2 == 0 ? 1 : -1), 0.2, ft - born, k);
         }
      }
      painter.flush(g);
      // A negative leavesGone means no leaf burst; otherwise it starts one tick before that tick.
      if (fells && t >= broke && tl.leavesGone >= 0)
         leafBurst(g, cx, gy, tree, new Grove.Pose().at(tl, tree, tl.leavesGone - 1),
               (float) (ft - (tl.leavesGone - 1)), true);

      g.pushTranslate(cx - K() * 99, gy - K() * 71);
      g.scale(K(), K());
      (r.stick() ? stick : axe).draw(g, 0, 0, swing(t, strike0, broke, true));
      g.pop();

      if (topic == Topic.SNEAK) {
         heldKey(g, c, Minecraft.getInstance().options.keyShift, x + SNEAK_KEY_X, y + 114, r.sneak() && t >= 80);
      } else {
         // During the PROTECT lead the use key clicks once per placed block.
         if (topic == Topic.PROTECT && t < strike0 - 100)
            g.binding(Minecraft.getInstance().options.keyUse, x + 46, y + 114, c.sz.fs, clicking(t));
         else attack(g, c, x, y, w, t >= strike0 && t < broke);
         if (r.sneak()) heldKey(g, c, Minecraft.getInstance().options.keyShift, x + 46 + 52, y + 114, t >= 80);
      }

      // In FEEDBACK the protection message shows for two seconds after the strike.
      if (topic == Topic.FEEDBACK && on(Key.FEEDBACK) && t >= broke && t < broke + 2000) {
         String s = Component.translatableWithFallback("vanilla_timber.msg.protected", "Timber: part of this tree is protected").getString();
         g.vanilla(s, x + (w - g.vanillaWidth(s)) / 2, y + 8, 0xFFFF5555, true);
      }

      // The curtain covers the final CLEAR of the round; dividing by 270 makes it reach 1 after
      // 270 of those 300 ms.
      float rest = length(r) - CLEAR;
      if (t >= rest) Diorama.curtain(g, x, y, w, h, (t - rest) / 270);

      String off = switch (topic) {
         case SNEAK    -> null;
         case TOOL     -> null;
         case PROTECT  -> wall ? null : t("off.protect");
         case FEEDBACK -> on(Key.FEEDBACK) ? null : t("off.feedback");
      };
      if (off != null) Diorama.note(g, x, y, w, h, off);
   }

   // Blocks placed so far: one every PLACE_GAP from PLACE_AT, up to the wall's size.
   private int placed(float t) {
      if (t < PLACE_AT) return 0;
      // With the six-block wall: one block at 100 ms, three at 350 ms, all six from 600 ms, inside
      // the 650 ms lead.
      return Math.min(tree.placed.size(), 1 + (int) ((t - PLACE_AT) / PLACE_GAP));
   }

   // A use-key press every PLACE_GAP, held for 60 ms of it — one click per block.
   private boolean clicking(float t) {
      float s = t - PLACE_AT;
      // With six blocks the presses fall in the first 600 ms after PLACE_AT, each down for 60 of
      // every 100 ms.
      return s >= 0 && s < tree.placed.size() * PLACE_GAP && s % PLACE_GAP < 60;
   }
}
