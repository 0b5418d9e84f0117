package io.github.evmefen.vanillatimber.client.ui;

import io.github.evmefen.profetsettings.Gfx;
import io.github.evmefen.vanillatimber.core.Landing;
import io.github.evmefen.vanillatimber.core.Rig;
import io.github.evmefen.vanillatimber.core.Timeline;
import io.github.evmefen.vanillatimber.server.TreeScan;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix3x2f;

// A small tree for the previews: its cells, its fall posed from the same Timeline the game plays, and its drawing
// as upright cubes seen from above and to the front. Layout: x along the fall, y up, z across; the trunk stands at
// x = z = 0 and ring k is the layer at y = k.
final class Grove {
   // Screen pixels per block: x runs (U, U/2), z (-U, U/2) and y (0, -1.25 U), as the preview tool's model does.
   static final float U = 8;

   record Species(String log, String top, String leaves, int tint) {}

   static final Species OAK = new Species("oak_log", "oak_log_top", "oak_leaves", 0xFF48B518);

   record Cell(int x, int y, int z, boolean leaf) {}

   // A tree of `height` logs, the cut one at ring 0, with a crown around its top.
   static final class Tree {
      final Species species;
      final int h;
      // The log rings that fall; ring 0 is mined, so it holds none unless a scene marks it.
      final boolean[] logRings;
      final List<Cell> cells = new ArrayList<>();
      // Cells the player placed (a scene adds them to cells too).
      final List<Cell> placed = new ArrayList<>();

      Tree(Species species, int height) {
         this.species = species;
         h = height;
         logRings = new boolean[height];
         for (int y = 0; y < height; y++) {
            cells.add(new Cell(0, y, 0, false));
            logRings[y] = y > 0;
         }
         for (int y = height - 2; y <= height + 1; y++) {
            int r = y < height ? 2 : 1;
            for (int x = -r; x <= r; x++)
               for (int z = -r; z <= r; z++) {
                  // Round the crown's corners, and leave the trunk its cells.
                  if (Math.abs(x) == r && Math.abs(z) == r || x == 0 && z == 0 && y < height) continue;
                  cells.add(new Cell(x, y, z, true));
               }
         }
      }

      // The fall of this tree as the server would play it on flat ground; landPct of the log rings land as
      // blocks unless the tree poofs.
      Timeline timeline(boolean poof, int landPct) {
         return new Timeline(TreeScan.spec(h + 2, h - 1, h - 2, 0), logRings,
               landPct > 0 ? Landing.rings(logRings, landPct) : null, poof);
      }
   }

   // What of the tree shows.
   static final class Look {
      // Placed cells stay standing while the tree falls.
      boolean placedStay;
      // The mined log is gone.
      boolean stumpGone;
      // Only the placed cells show.
      boolean onlyPlaced;
      // How many placed cells show, in the order they were placed.
      int placedShown = Integer.MAX_VALUE;
      // Crack stage on the cut log, -1 for none.
      int crack = -1;
   }

   // The tree's pose at a time of its Timeline.
   static final class Pose {
      final Timeline.Sample s = new Timeline.Sample();
      Timeline tl;
      double tick;
      double[] oy = new double[0], oz = new double[0];

      Pose at(Timeline tl, Tree tree, double tick) {
         this.tl = tl;
         this.tick = tick;
         tl.sample(tick, s);
         int kt = tl.spec.h() - 1;
         if (oy.length != kt + 1) { oy = new double[kt + 1]; oz = new double[kt + 1]; }
         Rig.origins(s.pitch, s.bend, s.gy, tl.spec.h(), 0, kt, oy, oz);
         return this;
      }

      // A layout point of ring `ring`, posed: out gets x, y, z in blocks.
      void place(double x, double y, double z, int ring, boolean leaf, double[] out) {
         int k = Math.max(0, Math.min(oy.length - 1, ring));
         double f = (k + 0.5) / Math.max(1, tl.spec.h());
         double[] c = new double[3];
         Rig.corner(z, y, x, k, leaf ? s.lz : s.gz, s.gy, leaf ? s.lx : s.gx, s.pitch + s.bend * f * f, oy[k], oz[k], c);
         out[0] = c[2];
         out[1] = c[1] + s.dy;
         out[2] = c[0];
      }

      // Width and height of a popping ring's blocks, or null.
      float[] pop(int ring) {
         return tl.pop(ring, tick, new float[2]);
      }
   }

   // Faces drawn far to near once all are in.
   static final class Painter {
      private record Face(double depth, ResourceLocation tex, Matrix3x2f pose, int tint) {}

      private final List<Face> faces = new ArrayList<>();

      // An upright cube centred on (x, y, z), w wide and hgt high, its sides and top from the textures.
      void cube(float cx, float gy, double x, double y, double z, double w, double hgt,
                ResourceLocation side, ResourceLocation top, int tint) {
         double d = x + 0.8 * y + z;
         double x0 = x - w / 2, z0 = z - w / 2, y1 = y + hgt / 2;
         face(d, top, cx, gy, x0, y1, z0, w, 0, 0, 0, 0, w, tint, 1f);
         face(d, side, cx, gy, x0 + w, y1, z0, 0, 0, w, 0, -hgt, 0, tint, 0.8f);
         face(d, side, cx, gy, x0, y1, z0 + w, w, 0, 0, 0, -hgt, 0, tint, 0.6f);
      }

      // A 16 by 16 texture stretched over the parallelogram from o along a and b.
      void face(double depth, ResourceLocation tex, float cx, float gy, double ox, double oy, double oz,
                double ax, double ay, double az, double bx, double by, double bz, int tint, float shade) {
         float[] o = screen(cx, gy, ox, oy, oz);
         float[] a = screen(0, 0, ax, ay, az), b = screen(0, 0, bx, by, bz);
         faces.add(new Face(depth, tex, new Matrix3x2f(a[0] / 16, a[1] / 16, b[0] / 16, b[1] / 16, o[0], o[1]),
               shaded(tint, shade)));
      }

      void flush(Gfx g) {
         faces.sort(Comparator.comparingDouble(Face::depth));
         for (Face f : faces) {
            g.push();
            g.mul(f.pose());
            g.blit(f.tex(), 0, 0, 0, 0, 16, 16, 16, 16, f.tint());
            g.pop();
         }
         faces.clear();
      }
   }

   static float[] screen(float cx, float gy, double x, double y, double z) {
      return new float[] {cx + (float) (U * (x - z)), gy + (float) (U / 2 * (x + z) - 1.25 * U * y)};
   }

   static int shaded(int argb, float shade) {
      int r = Math.round((argb >> 16 & 255) * shade), g = Math.round((argb >> 8 & 255) * shade);
      return argb & 0xFF000000 | r << 16 | g << 8 | Math.round((argb & 255) * shade);
   }

   private static ResourceLocation side(Cell c, Tree t) {
      return Stage.tex(c.leaf() ? t.species.leaves() : t.species.log());
   }

   private static ResourceLocation top(Cell c, Tree t) {
      return Stage.tex(c.leaf() ? t.species.leaves() : t.species.top());
   }

   private static int tint(Cell c, Tree t) {
      return c.leaf() ? t.species.tint() : 0xFFFFFFFF;
   }

   // Whether a cell shows at rest under the look.
   private static boolean shows(Tree t, Cell c, Look look) {
      int p = t.placed.indexOf(c);
      if (p >= 0) return p < look.placedShown;
      if (look.onlyPlaced) return false;
      return !(look.stumpGone && c.x() == 0 && c.y() == 0 && c.z() == 0);
   }

   // Ground shadows under the cells: at rest, or where the pose puts them.
   static void shadows(Gfx g, float cx, float gy, Tree t, Pose pose, Look look) {
      double[] q = new double[3];
      for (Cell c : t.cells) {
         boolean rest = pose == null || look.placedStay && t.placed.contains(c);
         if (rest ? !shows(t, c, look) : !posed(t, c, pose)) continue;
         if (rest) { q[0] = c.x(); q[1] = c.y(); q[2] = c.z(); }
         else pose.place(c.x(), c.y() + 0.5, c.z(), c.y(), c.leaf(), q);
         // Higher cells cast fainter shadows.
         int a = (int) Math.max(0, 0x50 - 6 * Math.max(0, q[1]));
         if (a == 0) continue;
         float[] o = screen(cx, gy, q[0] - 0.5, 0, q[2] - 0.5);
         float[] e1 = screen(0, 0, 1, 0, 0), e2 = screen(0, 0, 0, 0, 1);
         g.push();
         g.mul(new Matrix3x2f(e1[0] / 16, e1[1] / 16, e2[0] / 16, e2[1] / 16, o[0], o[1]));
         g.fill(0, 0, 16, 16, a << 24);
         g.pop();
      }
   }

   // The tree standing, with the cut log's cracks.
   static void standing(Gfx g, Painter p, float cx, float gy, Tree t, Look look) {
      for (Cell c : t.cells) {
         if (!shows(t, c, look)) continue;
         p.cube(cx, gy, c.x(), c.y() + 0.5, c.z(), 1, 1, side(c, t), top(c, t), tint(c, t));
         if (look.crack >= 0 && !c.leaf() && c.x() == 0 && c.y() == 0 && c.z() == 0) {
            ResourceLocation crack = Stage.tex("destroy_stage_" + look.crack);
            p.cube(cx, gy, c.x(), c.y() + 0.5, c.z(), 1.01, 1.01, crack, crack, 0xFFFFFFFF);
         }
      }
   }

   // Whether a cell falls with the tree and still shows at the pose.
   private static boolean posed(Tree t, Cell c, Pose pose) {
      // The mined log is not part of the fall.
      if (!c.leaf() && c.x() == 0 && c.y() == 0 && c.z() == 0) return false;
      if (c.leaf()) return pose.s.leaves;
      float[] w = pose.pop(c.y());
      return w == null || w[0] > 0 || w[1] > 0;
   }

   // The tree at a pose of its fall; placed cells stay where they stood when the look says so.
   static void draw(Gfx g, Painter p, float cx, float gy, Tree t, Pose pose, Look look) {
      double[] q = new double[3];
      for (Cell c : t.cells) {
         if (look.placedStay && t.placed.contains(c)) {
            if (shows(t, c, look)) p.cube(cx, gy, c.x(), c.y() + 0.5, c.z(), 1, 1, side(c, t), top(c, t), tint(c, t));
            continue;
         }
         if (!posed(t, c, pose)) continue;
         float[] w = c.leaf() ? null : pose.pop(c.y());
         pose.place(c.x(), c.y() + 0.5, c.z(), c.y(), c.leaf(), q);
         p.cube(cx, gy, q[0], q[1], q[2], w == null ? 1 : w[0], w == null ? 1 : w[1], side(c, t), top(c, t), tint(c, t));
      }
   }
}
