// Stand-in for the host game: a data pack the server knows, by its id ("file/<name>" for the world's own packs).
package net.minecraft.server.packs.repository;

import java.nio.file.Path;

import net.minecraft.server.packs.PackResources;

public record Pack(String getId, Path root) {
    public PackResources open() { return new PackResources(root); }
}
