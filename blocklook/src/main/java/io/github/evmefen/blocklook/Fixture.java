package io.github.evmefen.blocklook;

/**
 * Reproducibility aids for fixtures. Opt in with
 * {@code -Dprofet_blocklook.still=true} or {@link #still(boolean)}.
 */
public final class Fixture {
    /** Fixture "still" switch. */
    public static volatile boolean still = Boolean.getBoolean("profet_blocklook.still");

    private Fixture() {}

    /**
     * Sets the volatile switch, so other threads see the new value.
     */
    public static void still(boolean on) { still = on; }
}
