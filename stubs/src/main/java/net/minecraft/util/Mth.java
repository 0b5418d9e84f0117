// Stand-in for the host game: its maths helpers.
package net.minecraft.util;

public final class Mth {
    private Mth() {}

    public static float lerp(float delta, float from, float to) { return from + delta * (to - from); }
}
