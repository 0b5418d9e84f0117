/*
 * On a client, gives ProfetSettings a version lookup and an environment description that read
 * Forge's mod list on each call, then subscribes to screen-init events so ProfetEntry can add to
 * each screen. On a dedicated server the constructor does nothing.
 */
package io.github.evmefen.profetsettings.platform.forge;

import io.github.evmefen.profetsettings.ProfetEntry;
import io.github.evmefen.profetsettings.ProfetSettings;

import java.util.List;

import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.loading.FMLEnvironment;

/** Forge entry point: supplies Forge's mod list and versions to ProfetSettings on the client. */
@Mod(ProfetSettings.ID)
public final class ForgeEntry {
    public ForgeEntry() {
        // Returning here also skips ClientHooks.register, so the nested class is never loaded on a
        // server.
        if (!FMLEnvironment.dist.isClient()) return;
        // An unknown id maps to "", which modVersion then returns as "", since splitting "" on "+"
        // yields one empty part.
        ProfetSettings.versionSource(id -> ModList.get().getModContainerById(id)
                .map(c -> c.getModInfo().getVersion().toString()).orElse(""));
        ProfetSettings.envSource(new ProfetSettings.EnvInfo() {
            public String loaderName() { return "Forge"; }
            // Forge's own version comes from the container registered as "forge", or "" when there
            // is none.
            public String loaderVersion() { return ModList.get().getModContainerById("forge").map(c -> c.getModInfo().getVersion().toString()).orElse(""); }
            public List<ProfetSettings.ModEntry> mods() {
                return ModList.get().getMods().stream()
                        .map(m -> new ProfetSettings.ModEntry(m.getModId(), m.getDisplayName(), m.getVersion().toString()))
                        .toList();
            }
        });
        // Screen hooks live in a nested class so they are only loaded on the client.
        ClientHooks.register();
    }

    private static final class ClientHooks {
        static void register() {
            // The Post event fires after the screen has built its widgets; event::addListener lets
            // ProfetEntry add its own through the event.
            MinecraftForge.EVENT_BUS.addListener((ScreenEvent.Init.Post event) -> ProfetEntry.screenInit(
                    event.getScreen(), event.getScreen().width, event.getScreen().height,
                    event.getListenersList(), event::addListener));
        }
    }
}
