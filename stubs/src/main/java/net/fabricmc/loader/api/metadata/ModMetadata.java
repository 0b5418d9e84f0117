// Stand-in for the Fabric loader: a mod's metadata, from its fabric.mod.json.
package net.fabricmc.loader.api.metadata;

import net.fabricmc.loader.api.Version;

public record ModMetadata(String getId, String getName, Version getVersion) {}
