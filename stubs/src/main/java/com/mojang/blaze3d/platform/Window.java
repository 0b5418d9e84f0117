// Stand-in for the host game: the game window, 1920x1080 at GUI scale 2; held keeps the keys held down.
package com.mojang.blaze3d.platform;

import java.util.HashSet;
import java.util.Set;

public class Window {
    public final Set<Integer> held = new HashSet<>();
    private final int width = 1920, height = 1080;
    private final int guiScale = 2;

    public double getGuiScale() { return guiScale; }

    public int getGuiScaledWidth() { return (int) Math.ceil(width / (double) guiScale); }

    public int getGuiScaledHeight() { return (int) Math.ceil(height / (double) guiScale); }
}
