package io.github.evmefen.vanillatimber.client.ui;

import io.github.evmefen.profetsettings.Gfx;

import java.util.List;

// The setting the preview trees stand in: a sky, a grass floor, the curtain that closes a loop and the note that
// says a setting is off.
final class Diorama {
   // The backdrop's width; scenes centre it.
   static final int W = 198;
   private static final int SKY = 0xFF7FA8E0, HAZE = 0xFFB8D0F0, GRASS = 0xFF5F9A3A, SOIL = 0xFF6B4A2F;

   private Diorama() {}

   // Sky to the horizon, then grass to the floor line the trees stand on, and soil below it.
   static void backdrop(Gfx g, int x, int y) {
      g.rect(x, y, W, 70, SKY);
      g.rect(x, y + 70, W, 10, HAZE);
      g.rect(x, y + 80, W, 40, GRASS);
      g.rect(x, y + 120, W, 30, SOIL);
   }

   // Darkens the scene as t goes from 0 to 1.
   static void curtain(Gfx g, int x, int y, int w, int h, float t) {
      int a = Math.round(255 * Math.max(0, Math.min(1, t)));
      if (a > 0) g.rect(x, y, w, h, a << 24 | 0x1C1A19);
   }

   // A line of text on a dark band across the top of the scene.
   static void note(Gfx g, int x, int y, int w, int h, String text) {
      List<String> lines = io.github.evmefen.profetsettings.Rows.wrap(g, text, w - 12, 2);
      g.rect(x, y, w, 8 + 10 * lines.size(), 0xB0000000);
      for (int i = 0; i < lines.size(); i++)
         g.vanilla(lines.get(i), x + (w - g.vanillaWidth(lines.get(i))) / 2, y + 5 + 10 * i, 0xFFEDEAE4, true);
   }
}
