// Stand-in for the Forge loader: the physical side a mod runs on.
package net.minecraftforge.api.distmarker;

public enum Dist {
    CLIENT;

    public boolean isClient() { return this == CLIENT; }
}
