package io.github.evmefen.vanillatimber.server;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.UUIDUtil;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.Score;
import net.minecraft.world.scores.Scoreboard;
import net.minecraft.world.scores.criteria.ObjectiveCriteria;

/**
 * Per player toggle, keyed by UUID: each player may turn the mod off for themselves, it is on by
 * default. Driven by the {@code /trigger timber} objective:
 *
 * <ul>
 *   <li>{@code 1}: toggle,
 *   <li>{@code 2}: force on,
 *   <li>{@code 3}: force off.
 * </ul>
 *
 * Persisted in the overworld's data storage.
 */
public final class Players extends SavedData {

    /**
     * The trigger objective's name.
     */
    static final String OBJECTIVE = "timber";

    /**
     * Saved as a list of UUIDs. Duplicates collapse when the list is loaded into the set.
     */
    private static final Codec<Players> CODEC = RecordCodecBuilder.create(i -> i.group(
                    UUIDUtil.f_235867_.listOf().optionalFieldOf("off", List.of()).forGetter(data -> List.copyOf(data.off))
            ).apply(i, Players::new));

    /**
     * A missing or undecodable file yields a store where every player is on.
     */
    private static final SavedCodec.Factory<Players> TYPE = new SavedCodec.Factory<>(
            () -> new Players(List.of()),
            (tag, lookup) -> SavedCodec.load(CODEC, tag, lookup, () -> new Players(List.of())),
            null);

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        return SavedCodec.save(CODEC, this, tag, null);
    }

    /**
     * The players who turned it off themselves.
     */
    private final Set<UUID> off = new HashSet<>();

    private Players(List<UUID> off) {
        this.off.addAll(off);
    }

    private static Players get(MinecraftServer server) {
        return server.m_129783_()
                .m_8895_()
                .m_164861_(TYPE.load(), TYPE.create(), "vanilla_timber_players");
    }

    /**
     * Whether {@code player} has not turned it off for themselves.
     */
    public static boolean enabled(MinecraftServer server, UUID player) {
        // Only opt-outs are stored, so an unknown UUID counts as enabled.
        return (!get(server).off.contains(player));
    }

    /**
     * Sets one player mode, keyed by UUID; no-op when already there.
     */
    public static void setEnabled(MinecraftServer server, UUID player, boolean enabled) {
        Players data = get(server);
        // remove and add report whether the set changed. Dirty is marked only on a real change.
        if (enabled ? data.off.remove(player) : data.off.add(player)) {
            data.m_77762_();
        }
    }

    /**
     * Removes the trigger objective. The per player state lives in this saved data, not in the scores.
     */
    static void stopping(MinecraftServer server) {
        // Removing the objective drops all its scores. Nothing is lost, because the modes live in
        // this data.
        Objective objective = server.m_129896_().m_83477_(OBJECTIVE);
        if (objective != null) server.m_129896_().m_83502_(objective);
    }

    /**
     * Per tick hook: polls for a config reload and handles the players' triggers.
     */
    static void tick(MinecraftServer server) {
        // Runs every tick, before the triggers are read, so a reloaded config applies to this
        // tick's requests.
        Config.pollReload();
        poll(server);
    }

    /**
     * The trigger objective, created on first use.
     */
    static Objective ensureObjective(MinecraftServer server) {
        Scoreboard scoreboard = server.m_129896_();
        Objective objective = scoreboard.m_83477_(OBJECTIVE);
        if (objective == null) {
            // The criteria and display name are fixed when the objective is created; an existing
            // objective is reused as it is.
            objective = scoreboard.m_83436_(
                    OBJECTIVE,
                    ObjectiveCriteria.f_83589_,
                    Component.m_237113_("Timber"),
                    ObjectiveCriteria.RenderType.INTEGER);
        }
        return objective;
    }

    /**
     * Each online player who fired the trigger: applies the requested mode and re-arms the trigger.
     */
    private static void poll(MinecraftServer server) {
        // With nobody online there is nothing to poll, and the objective is not created.
        if (server.m_6846_().m_11314_().isEmpty()) return;
        Scoreboard scoreboard = server.m_129896_();
        Objective objective = ensureObjective(server);
        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            Score score = scoreboard.m_83471_(player.m_6302_(), objective);
            int value = score.m_83400_();
            if (value > 0) {
                // The score is reset before acting, so one request is handled only once even if
                // later steps throw.
                score.m_83402_(0); // consume the request
                toggle(server, player, value);
            }
            // The lock is cleared for every online player, not only those who fired, so new
            // joiners can use /trigger too.
            if (score.m_83407_()) {
                score.m_83398_(false); // unlock so the player can trigger again
            }
        }
    }

    /**
     * {@code 1} flips, {@code 2} forces on, {@code 3} forces off, each answered in chat with a toggle
     * button; anything else is ignored.
     */
    static void toggle(MinecraftServer server, ServerPlayer player, int value) {
        // Values 0 and below are already filtered by poll. Above 3 is ignored here and the score
        // is still consumed.
        if (value < 1 || value > 3) return; // only the wired mode codes mean something
        // 1 gives the opposite of the current mode, 2 gives on, and 3 gives off.
        boolean on = (value == 2) || (value == 1 && !enabled(server, player.m_20148_()));
        setEnabled(server, player.m_20148_(), on);
        // The reply is sent even when the mode did not change, for example forcing on while
        // already on.
        Say.chat(
                player,
                Component.m_237113_("🪓 Timber ")
                        .m_130940_(ChatFormatting.GOLD)
                        .m_7220_(Component.m_237113_(on ? "enabled" : "disabled")
                                .m_130940_(on ? ChatFormatting.GREEN : ChatFormatting.RED))
                        .m_7220_(Component.m_237113_(" for you. ").m_130940_(ChatFormatting.GRAY))
                        .m_7220_(button(
                                on ? "[Turn off]" : "[Turn on]",
                                on ? ChatFormatting.RED : ChatFormatting.GREEN,
                                "/trigger " + OBJECTIVE,
                                "/trigger " + OBJECTIVE)));
    }

    /**
     * A colored chat button that shows {@code hover} and runs {@code command} when clicked.
     */
    static MutableComponent button(String label, ChatFormatting color, String hover, String command) {
        return Component.m_237113_(label)
                .m_130948_(Style.f_131099_.m_131140_(color)
                        .m_131144_(new HoverEvent(HoverEvent.Action.f_130831_, Component.m_237113_(hover)))
                        .m_131142_(new ClickEvent(ClickEvent.Action.RUN_COMMAND, command)));
    }
}
