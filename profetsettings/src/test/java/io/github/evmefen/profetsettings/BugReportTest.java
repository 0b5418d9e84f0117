/*
 * Drives the report form through Hub, where clicks, keys and typed characters reach the real
 * screen. form opens the hub and the form and fills the title and description, and each test then
 * sends, closes or reads the form. A send to a server finishes later, so tests that send call
 * waitSent, which polls debugBugSending, before checking the result. ProfetSettings.reportEndpoint
 * picks the route: a server URL posts the report to ReportServer, while with no endpoint, as Hub
 * leaves it, the form hands a new-issue URI to uriOpener.
 */
package io.github.evmefen.profetsettings;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import standin.ReportServer;

/** The report form: sent to the report server, or opened as a new issue; its draft; its diagnostics. */
class BugReportTest {
    /** Opens the hub and the form, and types a title and what happened, as the player does. */
    static ProfetSettingsScreen form(Hub h, String title, String what) {
        ProfetSettingsScreen hub = h.open();
        h.click(hub.debugBugButton());
        assertTrue(hub.debugBugModalOpen());
        h.click(hub.debugBugTitle());
        h.type(title);
        h.click(hub.debugBugDesc());
        h.type(what);
        // Types no frame itself, so this frame draws the form with the typed text before a test
        // reads it.
        h.frame();
        return hub;
    }

    static void waitSent(ProfetSettingsScreen hub) throws InterruptedException {
        // Polls up to 200 times at 25 ms, about five seconds, and returns either way; the
        // assertions that follow catch a send that never ended.
        for (int i = 0; i < 200 && hub.debugBugSending(); i++) Thread.sleep(25);
    }

    @Test
    void reportGoesToTheServerAndShowsItsNumber() throws Exception {
        Hub h = new Hub().register();
        ReportServer server = ReportServer.start(0);
        try {
            ProfetSettings.reportEndpoint = server.url();
            ProfetSettingsScreen hub = form(h, "Tree floats", "A birch stays up.");
            h.click(hub.debugBugSend());
            waitSent(hub);
            // The first report the server takes gets number 1, which the thanks text also shows.
            assertEquals(1, hub.debugBugSentNumber());
            assertEquals(1, server.reports.size());
            assertTrue(server.reports.get(0).contains("\"title\":\"Tree floats\""));
            assertTrue(server.reports.get(0).contains("A birch stays up."));
            assertTrue(h.texts().contains("Thanks! Sent as issue #1."));
            // Field 0 is the title; a successful send empties it.
            assertEquals("", hub.debugBugFields()[0], "a sent report leaves no draft");
        } finally {
            server.stop();
        }
    }

    @Test
    void withoutEndpointTheNewIssuePageOpens() throws Exception {
        Hub h = new Hub().register();
        List<URI> opened = new ArrayList<>();
        // Records the URI instead of opening it.
        ProfetSettings.uriOpener = opened::add;
        ProfetSettingsScreen hub = form(h, "Tree floats", "A birch stays up.");
        h.click(hub.debugBugSend());
        assertEquals(1, opened.size());
        // The title is percent-encoded into the query, its space becoming %20.
        assertTrue(opened.get(0).toString().startsWith("https://github.com/tester/test-mod/issues/new?title=Tree%20floats&body="));
        h.key(256);
        assertFalse(hub.debugBugModalOpen(), "Escape closes the form");
    }

    @Test
    void draftIsKeptAfterClosing() throws Exception {
        Hub h = new Hub().register();
        ProfetSettingsScreen hub = form(h, "Half a title", "");
        h.click(hub.debugDone());
        h.click(h.open().debugDone());
        // Reloading from disk shows the draft was saved, not only kept in memory.
        ProfetSettings.debugReloadBugState();
        hub = h.open();
        h.click(hub.debugBugButton());
        assertEquals("Half a title", hub.debugBugFields()[0]);
        ProfetSettings.debugResetBugState();
        // Resetting removes the saved draft file.
        assertFalse(Files.exists(BugState.file()));
    }

    @Test
    void diagnosticsCarrySettingsAndNoHomePath() throws Exception {
        Hub h = new Hub().register();
        Path crashes = h.mc.gameDirectory.toPath().resolve("crash-reports");
        Files.createDirectories(crashes);
        String home = System.getProperty("user.home");
        // The crash names the mod only through a mixin config and holds the home directory in a
        // stack line, so the body must report the mod as not named and replace the home path with
        // ~.
        Files.writeString(crashes.resolve("crash-client.txt"), "---- Minecraft Crash Report ----\njava.lang.NullPointerException\n"
                + "\tat net.minecraft.client.Minecraft.tick(Minecraft.java:1) {re:mixin,pl:mixin:APP:test_mod.mixins.json:M}\n"
                + "\tat " + home + "/game\nA detailed walkthrough of the error\n");
        // 7 differs from the default 5, so the settings list must show the live value.
        h.v.power = 7;
        String body = form(h, "", "A birch stays up.").debugBugBody(); // before a title, as the form shows it
        assertTrue(body.contains("- Mod: Test Mod 1.2.0 (test_mod)"));
        assertTrue(body.contains("- Minecraft: 1.21.1"));
        assertTrue(body.contains("- Loader: Fabric"));
        assertTrue(body.contains("diagnostics of the test mod"));
        // Settings follow group order in their shown text: Off for the switch, the number for the
        // range, the option name for the choice.
        assertTrue(body.contains("## Settings\n- fast: Off\n- power: 7\n- mode: Left\n"));
        assertTrue(body.contains("does not name Test Mod"), "the crash names the mod only as a mixin");
        assertFalse(body.contains(home));
        assertTrue(body.contains("\tat ~/game"));
    }

    @Test
    void emptyTitleSendsNothing() throws Exception {
        Hub h = new Hub().register();
        List<URI> opened = new ArrayList<>();
        ProfetSettings.uriOpener = opened::add;
        ProfetSettingsScreen hub = form(h, "", "No title given");
        assertFalse(hub.debugBugSendEnabled());
        h.click(hub.debugBugSend());
        assertTrue(opened.isEmpty());
        // The status comes back as its translation key.
        assertEquals("profet_settings.bug.status.needTitle", hub.debugBugStatus());
    }

    @Test
    void noAnswerFromTheEndpointFailsAndKeepsTheDraft() throws Exception {
        Hub h = new Hub().register();
        ReportServer gone = ReportServer.start(0);
        // Stopping the server at once leaves a URL that cannot answer, so the send fails and the
        // draft stays.
        gone.stop();
        ProfetSettings.reportEndpoint = gone.url();
        ProfetSettingsScreen hub = form(h, "Tree floats", "A birch stays up.");
        h.click(hub.debugBugSend());
        waitSent(hub);
        assertEquals("profet_settings.bug.status.failed", hub.debugBugStatus());
        assertEquals(0, hub.debugBugSentNumber());
        assertEquals("Tree floats", hub.debugBugFields()[0]);
    }
}
