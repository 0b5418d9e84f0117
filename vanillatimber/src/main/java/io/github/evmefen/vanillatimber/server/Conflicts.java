package io.github.evmefen.vanillatimber.server;

import io.github.evmefen.vanillatimber.Timber;
import io.github.evmefen.vanillatimber.platform.Platform;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/**
 * Is another tree-felling mod installed alongside Timber?
 *
 * <p>Timber doesn't try to make them cooperate; it detects the conflict, logs it, and tells
 * operators so they can remove one of them.
 */
public final class Conflicts {

    /** The mods we know about, by mod id, with the name shown to players. */
    static final Map<String, String> KNOWN = Map.of(
            "fallingtree", "FallingTree",
            "treechop", "HT's TreeChop");

    /** Detected mod ids. Empty until a scan. */
    private static List<String> present = List.of();

    /** Players already warned this session, so the warning isn't repeated. */
    private static final Set<UUID> TOLD = new HashSet<>();

    private Conflicts() {
    }

    /** Scan the loaded mods for known conflicts. */
    static void started() {
        // Only known ids that the loader reports are kept. They are sorted so that the log and
        // chat order stays the same from run to run.
        use(KNOWN.keySet().stream().filter(Platform.get()::isModLoaded).sorted().toList());
    }

    /** Forget the session. */
    static void stopped() {
        present = List.of();
        TOLD.clear();
    }

    /** The detected mod ids. */
    public static List<String> present() {
        return present;
    }

    /**
     * Set the detected conflicts directly, from a list instead of the loader. Unknown ids are
     * dropped, and the once-per-session memory is cleared so a re-scan warns fresh.
     */
    public static List<String> use(List<String> ids) {
        // Ids missing from KNOWN are dropped, so every entry in present can be named by KNOWN.get.
        // Duplicates in the input are kept.
        present = ids.stream().filter(KNOWN::containsKey).toList();
        // After a re-scan, operators who were already warned get the warning again.
        TOLD.clear();
        for (String id : present) {
            Timber.LOG.warn("Timber: {} is also installed and fells trees too. "
                    + "Remove one of them.", KNOWN.get(id));
        }
        return present;
    }

    /**
     * Warn a player who can act on it (op level 2) that the conflict exists, at most once per session.
     * Returns whether anything was sent, so the caller can tell that apart from "no conflict".
     */
    public static boolean tell(ServerPlayer player) {
        // TOLD.add runs last, so a player is marked as told only when a conflict exists and they
        // have op level 2. A player who is opped later is still warned.
        if (present.isEmpty() || !player.hasPermissions(2) || !TOLD.add(player.getUUID())) {
            return false;
        }
        for (String id : present) {
            String name = KNOWN.get(id);
            Say.chat(player, Component.translatableWithFallback("vanilla_timber.msg.conflict",
                    "Timber: " + name + " is also installed and fells trees too. "
                            + "Remove one of them.", name)
                    .withStyle(ChatFormatting.YELLOW));
        }
        return true;
    }
}
