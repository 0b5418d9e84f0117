// Stand-in for the host game: the game's maths helpers.
package net.minecraft.util;

public final class Mth {
    private Mth() {}

    public static float lerp(float delta, float from, float to) { return from + delta * (to - from); }
    public static float m_14179_(float delta, float from, float to) { return lerp(delta, from, to); }

    /** An angle in degrees between two, the short way round. */
    public static float rotLerp(float delta, float from, float to) { return from + delta * (((to - from) % 360 + 540) % 360 - 180); }
    public static float m_14189_(float delta, float from, float to) { return rotLerp(delta, from, to); }

    public static float sin(float a) { return (float) Math.sin(a); }
    public static float m_14031_(float a) { return sin(a); }

    public static float cos(float a) { return (float) Math.cos(a); }
    public static float m_14089_(float a) { return cos(a); }

    public static int clamp(int v, int min, int max) { return Math.min(Math.max(v, min), max); }
    public static int m_14045_(int v, int min, int max) { return clamp(v, min, max); }

    public static double clamp(double v, double min, double max) { return v < min ? min : Math.min(v, max); }
    public static double m_14008_(double v, double min, double max) { return clamp(v, min, max); }

    public static int floor(float v) { return (int) Math.floor(v); }
    public static int m_14143_(float v) { return floor(v); }

    /** The whole number a fraction t of the way from a to b, rounded down. */
    public static int lerpInt(float t, int a, int b) { return a + floor(t * (b - a)); }
    public static int m_269140_(float t, int a, int b) { return lerpInt(t, a, b); }
}
