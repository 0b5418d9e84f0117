// Stand-in for Fabric API: a mod's part in model loading; its plugins' modifiers see each model as it is baked.
package net.fabricmc.fabric.api.client.model.loading.v1;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.event.Event;

@FunctionalInterface
public interface ModelLoadingPlugin {
    List<ModelLoadingPlugin> PLUGINS = new ArrayList<>();

    void onInitializeModelLoader(Context pluginContext);

    static void register(ModelLoadingPlugin plugin) { PLUGINS.add(plugin); }

    interface Context {
        /** Modifiers that get each baked model and may hand back another. */
        Event<ModelModifier.AfterBake> modifyModelAfterBake();
    }
}
