package io.github.evmefen.vanillatimber.client.ui;

import io.github.evmefen.profetsettings.Ctx;
import io.github.evmefen.profetsettings.Gfx;
import io.github.evmefen.profetsettings.Preview;

// Shared helpers for the preview scenes: the settings-keyed clock, swing
// frames, dropped-item physics and key caps.
abstract class Stage extends Preview {
   // Milliseconds per game tick.
   static final float MS = 50;

   // Windup time before a strike, in ms.
   static final float RAISE = 250;

   static net.minecraft.resources.ResourceLocation tex(String block) {
      return net.minecraft.resources.ResourceLocation.tryParse("textures/block/" + block + ".png");
   }

   // Item textures use their own folder.
   static net.minecraft.resources.ResourceLocation itemTex(String item) {
      return net.minecraft.resources.ResourceLocation.tryParse("textures/item/" + item + ".png");
   }

   // Loop time for an animated scene, keyed by the settings it depends on.
   float time(Ctx c, float period, Object... depends) {
      return clock(c, java.util.Objects.hash(depends), period);
   }

   // Localized line for a scene's overlay.
   static String t(String key, Object... args) {
      return net.minecraft.client.resources.language.I18n.get("vanilla_timber.preview." + key, args);
   }

   // Swing frame for a strike from windup to release:
   //  - t< windup-RAISE: rest
   //  - t< windup:       raise  [49..64]
   //  - t>=release:      settle [18..48]
   //  - else:            looping [65..76] quick / [0..17] otherwise
   static int swing(float t, float windup, float release, boolean held) {
      if (t < windup - RAISE) return rest();
      if (t < windup) return 49 + frame(t - (windup - RAISE), 16);
      if (t >= release) return 18 + frame(t - release, 31);
      int lo = held ? 65 : 0;
      int span = held ? 12 : 18;
      // At 60 fps, 100 ms into a held strike gives 65 + 6 = 71; the 0.01 keeps a value meant to
      // land on a whole frame from truncating one below it.
      return lo + (int) ((t - windup) * 60 / 1000 + 0.01f) % span;
   }

   static int rest() { return 48; }

   // Clamped frame lookup at 60fps, the swing curve's native timebase.
   static int frame(float t, int last) {
      // 300 ms into the 16-frame raise computes frame 18, clamped to 15.
      return Math.max(0, Math.min(last - 1, (int) (t * 60 / 1000)));
   }

   // Hover bob of a dropped item, in blocks.
   static double bob(double t) { return 0.1 - 0.1 * Math.cos(t / 10.0); }

   // Item drop under gravity and drag, one step per tick, snapping to the
   // floor at y = 0. Returns x, y and the ticks since landing (or -1).
   static double[] fall(double x, double y, double vx, double vy, double t) {
      double px = x, py = y, landed = -1;
      // floor(t) + 1 steps run; px and py hold the position before the last one, so the result
      // sits between two step positions.
      for (int i = 0; i <= (int) t; i++) {
         px = x; py = y;
         // After landing the item stays put and the previous position equals the current one.
         if (landed >= 0) continue;
         vy -= 0.04; x += vx; y += vy;
         vx *= 0.98; vy *= 0.98;
         if (y <= 0) { y = 0; landed = i + 1; }
      }
      // At t = 2.5 the result is halfway between the positions after two and three steps.
      double f = t - (int) t;
      return new double[] {px + (x - px) * f, py + (y - py) * f,
            landed < 0 || t < landed ? -1 : t - landed};
   }

   // A keycap sized to its label, centred on cx.
   static void key(Gfx g, Ctx c, net.minecraft.client.KeyMapping b, float cx, int y, boolean on) {
      String s = b.getTranslatedKeyMessage().getString().toUpperCase(java.util.Locale.ROOT);
      // The cap is the label width plus 14 px of padding.
      int w = (int) Math.ceil(g.width(Gfx.Face.FIVE_B, s, c.sz.fs)) + 14;
      g.keycap(s, Math.round(cx - w / 2f), y, c.sz.fs, on);
   }

   // A key binding; held keys are also drawn with an outline.
   static void heldKey(Gfx g, Ctx c, net.minecraft.client.KeyMapping b, float cx, int y, boolean held) {
      g.binding(b, cx, y, c.sz.fs, held);
      if (!held) return;
      String s = b.getTranslatedKeyMessage().getString().toUpperCase(java.util.Locale.ROOT);
      // The same width as key(), so the outline extends 2 px beyond the cap on each side.
      int w = (int) Math.ceil(g.width(Gfx.Face.FIVE_B, s, c.sz.fs)) + 14;
      int x = Math.round(cx - w / 2f);
      g.outline(x - 2, y - 1, w + 4, 18, 0xFFF0A566);
   }

   /**
    * 1.5 ticks gives 75 ms.
    */
   static int ms(double ticks) { return (int) Math.round(ticks * MS); }
}
