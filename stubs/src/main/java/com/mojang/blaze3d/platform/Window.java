// Stand-in for the host game: the game window, 1920x1080 at GUI scale 2 unless the options say otherwise; held keeps
// the keys held down.
package com.mojang.blaze3d.platform;

import java.util.HashSet;
import java.util.Set;

public class Window {
    public final Set<Integer> held = new HashSet<>();
    private final int width = 1920, height = 1080;
    private int guiScale = 2;

    public double getGuiScale() { return guiScale; }

    /** The GUI scale; 0 picks the largest at which the GUI is at least 320x240. */
    public void setGuiScale(int scale) {
        int largest = 1;
        while (width / (largest + 1) >= 320 && height / (largest + 1) >= 240) largest++;
        guiScale = scale == 0 ? largest : Math.min(scale, largest);
    }

    public int getGuiScaledWidth() { return (int) Math.ceil(width / (double) guiScale); }

    public int getGuiScaledHeight() { return (int) Math.ceil(height / (double) guiScale); }
}
