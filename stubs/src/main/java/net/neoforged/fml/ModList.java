// Stand-in for the NeoForge loader: the mods the stand-in loader loaded, with their metadata.
package net.neoforged.fml;

import java.util.List;
import java.util.Optional;

import net.neoforged.neoforgespi.language.IModInfo;

import org.apache.maven.artifact.versioning.ArtifactVersion;
import org.apache.maven.artifact.versioning.DefaultArtifactVersion;

import standin.loader.Mods;

public final class ModList {
    private static final ModList INSTANCE = new ModList();

    private ModList() {}

    public static ModList get() { return INSTANCE; }

    public boolean isLoaded(String id) { return getModContainerById(id).isPresent(); }

    public Optional<ModContainer> getModContainerById(String id) {
        // Each lookup builds a new container from fresh metadata, where NeoForge's ModList keeps
        // one container per mod and hands that back.
        return getMods().stream().filter(m -> m.getModId().equals(id)).findFirst().map(ModContainer::new);
    }

    public List<IModInfo> getMods() {
        return Mods.loaded().stream().<IModInfo>map(m -> new IModInfo() {
            public String getModId() { return m.id(); }
            public String getDisplayName() { return m.name(); }
            public ArtifactVersion getVersion() { return new DefaultArtifactVersion(m.version()); }
        }).toList();
    }
}
