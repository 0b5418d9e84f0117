// Stand-in for Fabric API: changes a model in model loading.
package net.fabricmc.fabric.api.client.model.loading.v1;

import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.resources.ResourceLocation;

public final class ModelModifier {
    private ModelModifier() {}

    @FunctionalInterface
    public interface AfterBake {
        BakedModel modifyModelAfterBake(BakedModel model, Context context);

        interface Context {
            ResourceLocation id();
        }
    }
}
