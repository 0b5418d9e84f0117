// Stand-in for the host game: the platform's browser opener, which prints the URI instead of opening a browser.
package net.minecraft;

import java.net.URI;

public final class Util {
    private Util() {}

    public static OS getPlatform() { return OS.STANDIN; }

    public enum OS {
        STANDIN;

        public void openUri(URI uri) { System.out.println("[browser] open " + uri); }
    }
}
