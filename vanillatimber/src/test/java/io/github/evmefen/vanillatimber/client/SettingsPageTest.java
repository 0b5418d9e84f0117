/*
 * Tests the mod's page in the settings hub. It checks that the page opens from the config button,
 * that it holds 19 settings, and in which mode it edits: LOCAL on the game's own integrated
 * server, READ_ONLY or OPERATOR on a plain server depending on operator status. It also checks
 * that every setting and each of the five presets shows a preview tree. TimberSettings.lastMode
 * and TimberSettings.applied record what the page last decided and sent, so the tests read their
 * results from them.
 */
package io.github.evmefen.vanillatimber.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.evmefen.profetsettings.ModDef;
import io.github.evmefen.profetsettings.Preview;
import io.github.evmefen.profetsettings.ProfetSettingsScreen;
import io.github.evmefen.profetsettings.Setting;
import io.github.evmefen.vanillatimber.client.ui.TimberSettings;
import io.github.evmefen.vanillatimber.server.Config;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.Test;

/** Timber's page in the settings hub: opened from the loader's config button, its settings written where the game
 *  the player is in keeps them, and a preview for each. */
class SettingsPageTest extends ClientWorld {
    @Test
    void theConfigButtonOpensTheHubOnTimberWhereAChangeReachesTheConfig() {
        join();
        // The config button is made with no parent screen, and the hub opens with Timber's page
        // selected.
        mc.setScreen(ConfigHook.create(null));
        ModDef page = ((ProfetSettingsScreen) mc.screen).debugSelected();
        assertEquals("vanilla_timber", page.id);
        assertEquals(19, page.all().size());
        assertEquals(TimberScreen.Mode.LOCAL, TimberSettings.lastMode);
        page.find("radius").set(20);
        // One tick lets the change reach the integrated server's config.
        tick(1);
        assertEquals(20, Config.get(Config.Key.RADIUS), "written on the game's own server");
    }

    @Test
    void onAnotherServerOnlyAnOperatorsChangeIsSentAsTimberConfig() {
        // A plain MinecraftServer and not an integrated one, so the page must treat it as another
        // server.
        join(new MinecraftServer());
        TimberSettings.applied.clear();
        TimberSettings.create().find("radius").set(20);
        tick(2);
        assertEquals(TimberScreen.Mode.READ_ONLY, TimberSettings.lastMode);
        assertEquals(List.of(), TimberSettings.applied);
        // As a non-operator nothing is sent, so the server's radius stays at its default.
        assertEquals(Config.Key.RADIUS.def, Config.get(Config.Key.RADIUS));

        // Once the player is made an operator, the same edit is sent as a config command; two
        // ticks cover the round trip.
        server.getPlayerList().op(player.getGameProfile());
        TimberSettings.create().find("radius").set(20);
        tick(2);
        assertEquals(TimberScreen.Mode.OPERATOR, TimberSettings.lastMode);
        assertEquals(List.of("radius=20"), TimberSettings.applied);
        assertEquals(20, Config.get(Config.Key.RADIUS), "the server ran /timber config");
    }

    @Test
    void everyPreviewShowsItsTree() {
        join();
        mc.setScreen(ConfigHook.create(null));
        ProfetSettingsScreen hub = (ProfetSettingsScreen) mc.screen;
        // Fixes the preview's clock so each preview is drawn at the same moment; the finally block
        // puts back -1 so later tests are not affected.
        Preview.debugTime = 200;
        try {
            for (Setting s : hub.debugSelected().all()) {
                hub.debugRevealRow(s.key);
                mc.render(0, 0);
                // The hover point is at half the track for a range setting, at the first option
                // for a choice, and at -1 for any other kind.
                int[] p = hub.debugPoint(s.key, s.kind == Setting.Kind.RANGE ? 0.5f : s.kind == Setting.Kind.CHOICE ? 0 : -1);
                hub.debugHover(p[0], p[1]);
                // The first render lays out the revealed row; this second render, after the hover,
                // is the one whose draw calls are checked.
                GuiGraphics g = mc.render(0, 0);
                if (hub.debugPreviewKind().isEmpty()) continue; // the server's limits have no preview
                assertTrue(g.drawn.stream().anyMatch(d -> d.what().contains("oak_log")), s.key + " draws its tree");
            }
            // Scrolls back to the top so the five preset buttons are in view before each one is
            // hovered.
            hub.debugScroll(0);
            mc.render(0, 0);
            for (int i = 0; i < 5; i++) {
                int[] p = hub.debugPresetPoint(i);
                hub.debugHover(p[0], p[1]);
                GuiGraphics g = mc.render(0, 0);
                assertTrue(hub.debugPreviewKind().startsWith("preset."), hub.debugPreviewKind());
                assertTrue(g.drawn.stream().anyMatch(d -> d.what().contains("oak_log")), hub.debugPreviewKind() + " draws its tree");
            }
        } finally {
            Preview.debugTime = -1;
        }
    }
}
