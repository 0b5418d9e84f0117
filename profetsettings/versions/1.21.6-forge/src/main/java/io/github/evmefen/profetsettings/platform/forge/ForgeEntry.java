/*
 * Client-only mod entry point that gives ProfetSettings data from Forge's mod list and then hooks
 * screen initialization. It registers a version lookup by mod id, an environment description, and
 * finally ForgeClientHooks.register.
 */
package io.github.evmefen.profetsettings.platform.forge;

import io.github.evmefen.profetsettings.ProfetSettings;

import java.util.List;

import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.loading.FMLEnvironment;

@Mod("profet_settings")
public final class ForgeEntry {

    public ForgeEntry() {
        // A dedicated server returns here, so no sources or screen hooks are set up.
        if (!FMLEnvironment.dist.isClient()) return;

        // An unknown id yields an empty string instead of failing.
        ProfetSettings.versionSource(id ->
                ModList.getModContainerById(id)
                        .map(c -> c.getModInfo().getVersion().toString())
                        .orElse(""));

        ProfetSettings.envSource(new ProfetSettings.EnvInfo() {
            @Override public String loaderName() { return "Forge"; }

            @Override public String loaderVersion() {
                return ModList.getModContainerById("forge")
                        .map(c -> c.getModInfo().getVersion().toString())
                        .orElse("");
            }

            @Override
            public List<ProfetSettings.ModEntry> mods() {
                // Each call rebuilds an unmodifiable list with the id, display name and version of
                // every loaded mod.
                return ModList.getMods().stream()
                        .map(m -> new ProfetSettings.ModEntry(
                                m.getModId(),
                                m.getDisplayName(),
                                m.getVersion().toString()))
                        .toList();
            }
        });

        ForgeClientHooks.register();
    }
}
