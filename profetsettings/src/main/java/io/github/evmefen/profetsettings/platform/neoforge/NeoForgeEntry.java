/*
 * Client-side NeoForge entry point that passes the loader's mod data to ProfetSettings and hands
 * screen setup to ProfetEntry. Its constructor registers a mod-version lookup and an environment
 * description, then listens for the post-initialisation screen event so each built screen reaches
 * ProfetEntry.screenInit.
 */
package io.github.evmefen.profetsettings.platform.neoforge;

import io.github.evmefen.profetsettings.ProfetEntry;
import io.github.evmefen.profetsettings.ProfetSettings;

import java.util.List;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;

/**
 * With Dist.CLIENT, the loader constructs this class only on the client.
 */
@Mod(value = "profet_settings", dist = Dist.CLIENT)
public final class NeoForgeEntry {

    public NeoForgeEntry() {
        // An unknown mod id yields an empty string, not an absent value.
        ProfetSettings.versionSource(id -> ModList.get()
                .getModContainerById(id)
                .map(c -> c.getModInfo().getVersion().toString())
                .orElse(""));

        ProfetSettings.envSource(new ProfetSettings.EnvInfo() {
            @Override public String loaderName()    { return "NeoForge"; }
            @Override public String loaderVersion() {
                return ModList.get().getModContainerById("neoforge")
                        .map(c -> c.getModInfo().getVersion().toString()).orElse("");
            }
            @Override public List<ProfetSettings.ModEntry> mods() {
                // Builds one entry per loaded mod; Stream.toList returns an unmodifiable list.
                return ModList.get().getMods().stream()
                        .map(m -> new ProfetSettings.ModEntry(
                                m.getModId(),
                                m.getDisplayName(),
                                m.getVersion().toString()))
                        .toList();
            }
        });

        // Post runs after the screen has set its size and widgets, and e::addListener lets
        // ProfetEntry add its own.
        NeoForge.EVENT_BUS.addListener((ScreenEvent.Init.Post e) ->
                ProfetEntry.screenInit(
                        e.getScreen(),
                        e.getScreen().width,
                        e.getScreen().height,
                        e.getListenersList(),
                        e::addListener
                ));
    }
}
