/*
 * Assembles a Markdown issue body in a fixed order: the user's text, environment lines, the mod's
 * extra diagnostics, every setting's key and text, the loaded mod list and, if there is one, the
 * newest crash report from the past day. build() is the entry point, while crash() and names()
 * find and judge that report. Report.githubUrl() turns the result into a prefilled new-issue link,
 * and callers can also use fullBody directly.
 */
package io.github.evmefen.profetsettings;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.Locale;
import java.util.Optional;
import java.util.stream.Stream;

import net.minecraft.SharedConstants;
import net.minecraft.client.Minecraft;

/** Builds a report: what the player wrote, the mod, game and loader versions, the mod's diagnostics and
 *  settings, the loaded mods and a recent crash report. The user's home folder is written as "~". */
public final class BugDiagnostics {
    /** Crash reports older than this are not attached. */
    private static final long RECENT_MS = 24 * 3600_000L;
    /** The longest body put into a new-issue URL. */
    private static final int URL_BODY = 4000;

    public record Report(String repo, String title, String fullBody) {
        /** The repository's new-issue page, filled in. */
        public String githubUrl() {
            // Only the URL copy of the body is cut to 4000 characters, ending in "\n..."; fullBody
            // stays whole for copying or posting.
            String body = fullBody.length() > URL_BODY ? fullBody.substring(0, URL_BODY) + "\n..." : fullBody;
            return "https://github.com/" + repo + "/issues/new?title=" + enc(title) + "&body=" + enc(body);
        }
    }

    private BugDiagnostics() {}

    private static String enc(String s) {
        // URLEncoder writes spaces as '+' in form style, so they become %20 for the query string.
        // A literal '+' in the text is already encoded as %2B, so this replace does not touch it.
        return URLEncoder.encode(s, StandardCharsets.UTF_8).replace("+", "%20");
    }

    static Report build(ModDef mod, String title, String what, String steps, String expected) {
        StringBuilder b = new StringBuilder();
        // what is always included, even when blank; steps and expected get their headings only
        // when they are not blank.
        b.append(what.strip()).append("\n\n");
        if (!steps.isBlank()) b.append("## Steps to reproduce\n").append(steps.strip()).append("\n\n");
        if (!expected.isBlank()) b.append("## Expected\n").append(expected.strip()).append("\n\n");
        ProfetSettings.EnvInfo env = ProfetSettings.env();
        b.append("## Environment\n")
                .append("- Mod: ").append(mod.name).append(' ').append(mod.version).append(" (").append(mod.id).append(")\n")
                .append("- Minecraft: ").append(SharedConstants.getCurrentVersion().getName()).append('\n')
                .append("- Loader: ").append(env.loaderName()).append(' ').append(env.loaderVersion()).append('\n')
                .append("- Java: ").append(System.getProperty("java.version")).append(", ").append(System.getProperty("os.name")).append('\n');
        // diagnostics is a supplier on the mod; null or blank output adds no line.
        String extra = mod.diagnostics.get();
        if (extra != null && !extra.isBlank()) b.append("- ").append(extra.strip()).append('\n');
        b.append("\n## Settings\n");
        for (Setting s : mod.all()) b.append("- ").append(s.key).append(": ").append(s.text()).append('\n');
        b.append("\n## Mods\n");
        for (ProfetSettings.ModEntry m : env.mods()) b.append("- ").append(m.id()).append(' ').append(m.version()).append('\n');
        crash().ifPresent(text -> {
            b.append("\n## Recent crash\n");
            if (!names(text, mod)) b.append("Note: this crash report does not name ").append(mod.name).append(", so it may be unrelated.\n");
            b.append("```\n").append(text.strip()).append("\n```\n");
        });
        String home = System.getProperty("user.home", "");
        // The replacement runs on the finished text, so home paths inside the crash report and the
        // settings are covered too. An empty home property is skipped rather than replaced.
        String full = home.isEmpty() ? b.toString() : b.toString().replace(home, "~");
        return new Report(mod.issuesRepo, title.strip(), full);
    }

    /** The start of the newest crash report of the last day: up to its detailed walkthrough. */
    private static Optional<String> crash() {
        Path dir = Minecraft.getInstance().gameDirectory.toPath().resolve("crash-reports");
        if (!Files.isDirectory(dir)) return Optional.empty();
        try (Stream<Path> files = Files.list(dir)) {
            // Only .txt files count, and the one with the newest modification time wins. A file
            // whose time cannot be read sorts as 0, the oldest.
            Optional<Path> newest = files.filter(p -> p.toString().endsWith(".txt"))
                    .max(Comparator.comparingLong(BugDiagnostics::modified));
            // If the newest report is more than 24 hours old, no crash section is added at all;
            // there is no fallback to an older report.
            if (newest.isEmpty() || System.currentTimeMillis() - modified(newest.get()) > RECENT_MS) return Optional.empty();
            String text = Files.readString(newest.get(), StandardCharsets.UTF_8);
            // Everything from the walkthrough marker onward is dropped. Without the marker, the
            // whole file is kept.
            int cut = text.indexOf("A detailed walkthrough");
            return Optional.of(cut < 0 ? text : text.substring(0, cut));
        } catch (IOException ex) {
            // A failure to list or read the folder just leaves the crash section out.
            return Optional.empty();
        }
    }

    private static long modified(Path p) {
        try {
            return Files.getLastModifiedTime(p).toMillis();
        } catch (IOException ex) {
            return 0;
        }
    }

    /** Whether the trace names the mod itself, not only as a mixin that transformed a frame's class. */
    private static boolean names(String crash, ModDef mod) {
        int audit = crash.indexOf("Transformer Audit:");
        // Text from "Transformer Audit:" onward is dropped, and brace groups within one line are
        // removed (an unclosed one runs to the line end). This way, mixin listings in braces do
        // not count as naming the mod.
        String trace = (audit < 0 ? crash : crash.substring(0, audit)).replaceAll("\\{[^}\\n]*}?", "").toLowerCase(Locale.ROOT);
        // The id is matched case-insensitively both as written and with underscores removed: an id
        // my_mod also matches "mymod".
        return trace.contains(mod.id.toLowerCase(Locale.ROOT)) || trace.contains(mod.id.replace("_", "").toLowerCase(Locale.ROOT));
    }
}
