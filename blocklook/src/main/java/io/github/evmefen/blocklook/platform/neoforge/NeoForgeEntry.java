/*
 * Declares the NeoForge mod entry point, with a constructor that does no setup.
 */
package io.github.evmefen.blocklook.platform.neoforge;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.common.Mod;

/**
 * Dist.CLIENT means NeoForge loads this mod class only on the client.
 */
@Mod(value = "profet_blocklook", dist = Dist.CLIENT)
public final class NeoForgeEntry {
    public NeoForgeEntry() {
    }
}
