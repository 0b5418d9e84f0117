// Stand-in for the NeoForge loader: the physical side a mod runs on.
package net.neoforged.api.distmarker;

public enum Dist { CLIENT, DEDICATED_SERVER }
