// Stand-in for the Forge loader: a loaded mod.
package net.minecraftforge.fml;

import net.minecraftforge.forgespi.language.IModInfo;

public record ModContainer(IModInfo getModInfo) {}
