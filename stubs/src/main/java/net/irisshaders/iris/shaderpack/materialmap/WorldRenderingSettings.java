// Stand-in for the Iris shader mod: the settings of the shader pack in use, with the ids its pack gives block states.
package net.irisshaders.iris.shaderpack.materialmap;

import it.unimi.dsi.fastutil.objects.Object2IntMap;
import it.unimi.dsi.fastutil.objects.Object2IntOpenHashMap;

import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.state.BlockState;

public final class WorldRenderingSettings {
    public static final WorldRenderingSettings INSTANCE = new WorldRenderingSettings();

    /** The stand-in pack names four blocks (wheat at every age); every other state has no id. */
    private final Object2IntMap<BlockState> blockStateIds = new Object2IntOpenHashMap<>();

    private WorldRenderingSettings() {
        blockStateIds.put(Blocks.STONE.defaultBlockState(), 1);
        blockStateIds.put(Blocks.GLASS.defaultBlockState(), 2);
        blockStateIds.put(Blocks.GLOWSTONE.defaultBlockState(), 3);
        for (int age = 0; age <= 7; age++) blockStateIds.put(Blocks.WHEAT.defaultBlockState().setValue(CropBlock.AGE, age), 4);
    }

    public Object2IntMap<BlockState> getBlockStateIds() { return blockStateIds; }

    /** A pack wants separate AO when the start is given -Dstandin.iris.separateAo=true. */
    public boolean shouldUseSeparateAo() { return Boolean.getBoolean("standin.iris.separateAo"); }
}
