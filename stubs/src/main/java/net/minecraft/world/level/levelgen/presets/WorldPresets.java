// Stand-in for the host game: the world presets; the stand-in has the superflat one (bedrock, two dirt, grass).
package net.minecraft.world.level.levelgen.presets;

import java.util.List;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.WorldDimensions;

public final class WorldPresets {
    public static final ResourceKey<WorldPreset> FLAT = ResourceKey.create(Registries.WORLD_PRESET, new ResourceLocation("minecraft", "flat"));
    public static final ResourceKey<WorldPreset> f_226438_ = FLAT;

    private WorldPresets() {}

    /** The presets a new world can be made from. */
    public static Registry<WorldPreset> registry() {
        Registry<WorldPreset> presets = new Registry<>(Registries.WORLD_PRESET);
        Registry.register(presets, FLAT, new WorldPreset(new WorldDimensions(List.of(Blocks.BEDROCK.defaultBlockState(),
                Blocks.DIRT.defaultBlockState(), Blocks.DIRT.defaultBlockState(), Blocks.GRASS_BLOCK.defaultBlockState()))));
        return presets;
    }
}
