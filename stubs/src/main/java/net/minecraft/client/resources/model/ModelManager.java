// Stand-in for the host game: the baked models of every block state. It bakes them all once, when first asked, then
// hands them to the loader's model events (where mods may wrap or change them); a state of a block registered later
// is baked when first asked for.
package net.minecraft.client.resources.model;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.client.renderer.block.BlockModelShaper;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

import standin.LoaderEvents;

public class ModelManager {
    private final Function<BlockState, BakedModel> baker;
    private final Map<ResourceLocation, BakedModel> models = new HashMap<>();
    private final BakedModel missing = (state, side, random) -> List.of();

    public ModelManager(Function<BlockState, BakedModel> baker) { this.baker = baker; }

    public BakedModel getModel(BlockState state) {
        if (models.isEmpty()) {
            for (Block block : BuiltInRegistries.BLOCK) {
                for (BlockState s : block.getStateDefinition().getPossibleStates()) models.put(BlockModelShaper.stateToModelLocation(s), baker.apply(s));
            }
            LoaderEvents.modifyBakingResult(models);
        }
        return models.computeIfAbsent(BlockModelShaper.stateToModelLocation(state), id -> baker.apply(state));
    }

    /** The model of what has none; a new one with each bake. */
    public BakedModel getMissingModel() { return missing; }
    public BakedModel m_119409_() { return getMissingModel(); }
}
