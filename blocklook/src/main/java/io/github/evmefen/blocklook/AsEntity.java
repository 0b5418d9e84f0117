package io.github.evmefen.blocklook;

/**
 * Entity-render mode entry point.
 */
public final class AsEntity {
    private AsEntity() {}

    /** Always null in this build. */
    public static Object capture() {
        // Callers must treat the result as absent; nothing is ever captured here.
        return null;
    }
}
