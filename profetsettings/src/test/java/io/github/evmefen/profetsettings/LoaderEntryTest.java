package io.github.evmefen.profetsettings;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import org.junit.jupiter.api.Test;

/** The entry of the loader the tests run on (-Dstandin.loader: fabric, forge or neoforge), as the loader
 *  calls it: the loader's name, mod list and versions reach the hub, and the pause menu gets its button. */
class LoaderEntryTest {
    @Test
    void entryTellsTheLoaderAndHooksThePauseMenu() throws Exception {
        Hub h = new Hub().register();
        String loader = System.getProperty("standin.loader", "fabric");
        assertEquals(Map.of("fabric", "Fabric", "forge", "Forge", "neoforge", "NeoForge").get(loader), ProfetSettings.env().loaderName());
        assertFalse(ProfetSettings.env().loaderVersion().isEmpty(), "the loader's own entry gives its version");
        assertTrue(ProfetSettings.env().mods().stream().anyMatch(m -> m.id().equals("profet_settings") && m.name().equals("Profet Settings")));
        assertEquals("1.0.0", ProfetSettings.modVersion("profet_settings"));
        h.mc.pauseGame(false);
        assertEquals(1, MenuButtonTest.golems(h).size());
        h.mc.setScreen(h.mc.screen);
        assertEquals(1, MenuButtonTest.golems(h).size(), "once for each init");
    }
}
