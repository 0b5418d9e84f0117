// Stand-in for the host game: opens worlds for the client. A fresh world gets its integrated server, whose overworld is
// made as its preset's dimensions say; the client joins it and the menus close.
package net.minecraft.client.gui.screens.worldselection;

import java.util.HashMap;
import java.util.HashSet;
import java.util.function.Function;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.LevelSettings;
import net.minecraft.world.level.levelgen.WorldDimensions;
import net.minecraft.world.level.levelgen.WorldOptions;
import net.minecraft.world.level.levelgen.presets.WorldPresets;

public class WorldOpenFlows {
    private final Minecraft minecraft;

    public WorldOpenFlows(Minecraft minecraft) { this.minecraft = minecraft; }

    public void createFreshLevel(String levelName, LevelSettings settings, WorldOptions options,
                                 Function<RegistryAccess, WorldDimensions> dimensions) {
        // This registry access holds only the world presets and throws IllegalStateException for
        // any other registry; levelName and options go unused, where the game builds all
        // registries and a saved world.
        WorldDimensions made = dimensions.apply(new RegistryAccess() {
            @SuppressWarnings("unchecked")
            @Override public <E> Registry<E> registryOrThrow(ResourceKey<? extends Registry<E>> key) {
                if (key.equals(Registries.WORLD_PRESET)) return (Registry<E>) WorldPresets.registry();
                throw new IllegalStateException("Missing registry: " + key.location());
            }
        });
        IntegratedServer server = new IntegratedServer(new MinecraftServer.WorldData(null, new HashMap<>(), new HashMap<>(),
                new HashSet<>(), settings.allowCommands()));
        server.overworld().setFlat(made.layers());
        server.connect(minecraft.getConnection());
        ClientLevel level = new ClientLevel();
        level.setFlat(made.layers());
        minecraft.setScreen(null);
        minecraft.setLevel(level);
    }
    public void m_233157_(String levelName, LevelSettings settings, WorldOptions options,
                          Function<RegistryAccess, WorldDimensions> dimensions) {
        createFreshLevel(levelName, settings, options, dimensions);
    }
}
