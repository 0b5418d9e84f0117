package io.github.evmefen.profetsettings.platform.fabric;

import io.github.evmefen.profetsettings.ProfetEntry;
import io.github.evmefen.profetsettings.ProfetSettings;

import java.util.List;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.Screens;
import net.fabricmc.loader.api.FabricLoader;

/** Fabric client entry point: supplies Fabric's mod list and versions to ProfetSettings. */
public final class FabricEntry implements ClientModInitializer {
    @Override
    public void onInitializeClient() {
        // An id Fabric does not know gives "".
        ProfetSettings.versionSource(id -> FabricLoader.getInstance().getModContainer(id)
                .map(c -> c.getMetadata().getVersion().getFriendlyString()).orElse(""));
        ProfetSettings.envSource(new ProfetSettings.EnvInfo() {
            public String loaderName() { return "Fabric"; }
            public String loaderVersion() { return FabricLoader.getInstance().getModContainer("fabricloader").map(c -> c.getMetadata().getVersion().getFriendlyString()).orElse(""); }
            public List<ProfetSettings.ModEntry> mods() {
                return FabricLoader.getInstance().getAllMods().stream()
                        .map(c -> new ProfetSettings.ModEntry(c.getMetadata().getId(), c.getMetadata().getName(), c.getMetadata().getVersion().getFriendlyString()))
                        .toList();
            }
        });
        // Runs after every screen's init, with its button list, so screenInit can inspect and add widgets.
        ScreenEvents.AFTER_INIT.register((client, screen, w, h) -> ProfetEntry.screenInit(
                screen, w, h, Screens.getButtons(screen), Screens.getButtons(screen)::add));
    }
}
