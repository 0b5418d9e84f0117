// Stand-in for the host game: the version of the game the stand-in plays.
package net.minecraft;

public final class SharedConstants {
    private static final WorldVersion VERSION = () -> "1.21.1";

    private SharedConstants() {}

    public static WorldVersion getCurrentVersion() { return VERSION; }
    public static WorldVersion m_183709_() { return getCurrentVersion(); }
}
