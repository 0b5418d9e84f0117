// Stand-in for the NeoForge loader: a loaded mod.
package net.neoforged.fml;

import net.neoforged.neoforgespi.language.IModInfo;

public record ModContainer(IModInfo getModInfo) {}
