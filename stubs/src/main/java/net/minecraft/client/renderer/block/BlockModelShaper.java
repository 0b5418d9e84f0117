// Stand-in for the host game: names the model of each block state.
package net.minecraft.client.renderer.block;

import java.util.Map;
import java.util.stream.Collectors;

import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

public class BlockModelShaper {
    /** The block's id with the state's values, by property name, as "axis=y,waterlogged=false". */
    public static ModelResourceLocation stateToModelLocation(BlockState state) {
        String variant = state.getProperties().stream().sorted(java.util.Comparator.comparing(Property::getName))
                .map(p -> p.getName() + "=" + String.valueOf(state.getValue((Property) p)).toLowerCase(java.util.Locale.ROOT))
                .collect(Collectors.joining(","));
        return new ModelResourceLocation(BuiltInRegistries.BLOCK.getKey(state.getBlock()), variant);
    }
    public static ModelResourceLocation m_110895_(BlockState state) { return stateToModelLocation(state); }
}
