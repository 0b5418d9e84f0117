/*
 * Registers the operator-only /timber command tree and draws a clickable chat menu for the
 * settings. The "config" branch reads and writes Config keys and the tools list, and "reload"
 * re-reads the config. The "menu" branch draws one row per setting through numRow, choiceRow and
 * boolRow. Each clickable option runs "/timber menu <key> <value>", which stores the value through
 * set and then redraws the menu, so a click shows the new state straight away. Every menu row goes
 * through line, which uses Say.chat when the source is a player.
 */
package io.github.evmefen.vanillatimber.server;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import io.github.evmefen.vanillatimber.platform.Platform;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.server.level.ServerPlayer;

/** `/timber` config editing, tools and the chat settings menu. */
public final class TimberCommand {
    /**
     * Offers the json name of every Config.Key as a tab completion for the "key" argument, so
     * suggestions match exactly the names that Config.Key.of resolves in show and set.
     */
    private static final SuggestionProvider<CommandSourceStack> KEYS = (c, b) -> {
        List<String> names = new ArrayList<>();
        for (Config.Key k : Config.Key.values()) names.add(k.json);
        return SharedSuggestionProvider.m_82970_(names, b);
    };

    private TimberCommand() {}

    public static void register(CommandDispatcher<CommandSourceStack> d) {
        // Under "config", a key alone prints that setting, and a key followed by an integer stores
        // a new value.
        RequiredArgumentBuilder<CommandSourceStack, String> configKey =
            Commands.m_82129_("key", StringArgumentType.word())
                .suggests(KEYS)
                .executes(c -> show(c.getSource(), StringArgumentType.getString(c, "key")))
                .then(Commands.m_82129_("value", IntegerArgumentType.integer())
                    .executes(c -> set(c.getSource(), StringArgumentType.getString(c, "key"),
                        IntegerArgumentType.getInteger(c, "value"))));

        // The menu variant has no bare-key form; it only sets. The menu is redrawn only when set
        // returns 1, so an unknown key (0) gives just the error and no menu.
        RequiredArgumentBuilder<CommandSourceStack, String> menuKey =
            Commands.m_82129_("key", StringArgumentType.word())
                .suggests(KEYS)
                .then(Commands.m_82129_("value", IntegerArgumentType.integer())
                    .executes(c -> {
                        // Both the key and the value come from the clicked option's setCmd text.
                        int r = set(c.getSource(), StringArgumentType.getString(c, "key"),
                            IntegerArgumentType.getInteger(c, "value"));
                        if (r > 0) menu(c.getSource());
                        return r;
                    }));

        // Permission level 2 is required for every subcommand, including the menu's clickable
        // ones, because they run the same command tree.
        d.register(Commands.m_82127_("timber")
            .requires(s -> s.m_6761_(2))
            .then(Commands.m_82127_("config")
                .executes(c -> list(c.getSource()))
                .then(Commands.m_82127_("tools")
                    .executes(c -> {
                        // Read-only replies pass false and the replies to changes (reload, set,
                        // tools) pass true, so only changes are broadcast to other operators.
                        c.getSource().m_288197_(() -> Component.m_237113_(Config.describeTools()), false);
                        return 1;
                    })
                    .then(Commands.m_82129_("items", StringArgumentType.greedyString())
                        .executes(c -> setTools(c.getSource(),
                            StringArgumentType.getString(c, "items")))))
                .then(configKey))
            .then(Commands.m_82127_("reload").executes(c -> {
                // Only reloads and confirms; the menu is not redrawn here.
                Config.load();
                c.getSource().m_288197_(() -> Component.m_237113_("Timber config reloaded"), true);
                return 1;
            }))
            .then(Commands.m_82127_("menu")
                .executes(c -> menu(c.getSource()))
                .then(Commands.m_82127_("reset").executes(c -> {
                    // Resets first, so the menu drawn next shows the default values.
                    Config.reset();
                    return menu(c.getSource());
                }))
                .then(menuKey)));
    }

    /**
     * Prints each setting, then the tools list, and returns the number of lines sent: one per
     * Config.Key plus one for the tools.
     */
    private static int list(CommandSourceStack src) {
        for (Config.Key k : Config.Key.values()) {
            src.m_288197_(() -> Component.m_237113_(Config.describe(k)), false);
        }
        src.m_288197_(() -> Component.m_237113_(Config.describeTools()), false);
        return Config.Key.values().length + 1;
    }

    private static int setTools(CommandSourceStack src, String text) {
        // "default", in any case and with surrounding spaces, restores Tools.DEFAULT. Any other
        // text is split on runs of spaces and commas, so "#minecraft:axes, minecraft:stick" gives
        // two entries.
        List<String> entries = text.trim().equalsIgnoreCase("default")
            ? Tools.DEFAULT : Tools.split(text);
        // clean returns null only when no entry parses, and then nothing is stored. A list with
        // some bad entries still passes here.
        if (Tools.clean(entries) == null) {
            src.m_81352_(Component.m_237113_("No item id or #tag in '" + text + "'."
                + " Example: /timber config tools #minecraft:axes minecraft:stick"));
            return 0;
        }
        // The reply shows the Tools returned by Config.setTools, not the raw text that was typed.
        Tools t = Config.setTools(entries);
        src.m_288197_(() -> Component.m_237113_("tools set to " + t.text()), true);
        return 1;
    }

    private static int show(CommandSourceStack src, String name) {
        // An unknown name gives null, which leads to the error reply and a result of 0.
        Config.Key k = Config.Key.of(name);
        if (k == null) return unknown(src, name);
        src.m_288197_(() -> Component.m_237113_(Config.describe(k)), false);
        return 1;
    }

    private static int set(CommandSourceStack src, String name, int value) {
        Config.Key k = Config.Key.of(name);
        if (k == null) return unknown(src, name);
        // Config.set returns the value it actually stored. When that differs from the request, for
        // example 5000 stored as some smaller S, the reply reads "<key> set to S (clamped from
        // 5000)".
        int stored = Config.set(k, value);
        src.m_288197_(() -> Component.m_237113_(k.json + " set to " + stored
            + (stored != value ? " (clamped from " + value + ")" : "")), true);
        return 1;
    }

    /**
     * The 0 result marks failure, and menuKey checks it before redrawing.
     */
    private static int unknown(CommandSourceStack src, String name) {
        src.m_81352_(Component.m_237113_("Unknown Timber setting '" + name + "'. See /timber config"));
        return 0;
    }

    /** A menu row: sent to the player through Say.chat, otherwise as plain feedback to the source. */
    private static void line(CommandSourceStack src, Component text) {
        // A console or command-block source has no player, so the row is sent as ordinary feedback
        // instead.
        ServerPlayer p = src.m_230896_();
        if (p != null) Say.chat(p, text);
        else src.m_288197_(() -> text, false);
    }

    private static String version() {
        // "2.0" is shown when the platform reports no version for the mod id.
        String v = Platform.get().modVersion("vanilla_timber");
        return v != null ? v : "2.0";
    }

    /**
     * Always returns 1. Rows appear in this fixed order, and the requirements row appears only
     * when Api.requires returns something.
     */
    static int menu(CommandSourceStack src) {
        line(src, Component.m_237113_("\n🪓 Timber settings ")
            .m_130944_(ChatFormatting.GOLD, ChatFormatting.BOLD)
            .m_7220_(Component.m_237113_("v" + version()).m_130940_(ChatFormatting.DARK_GRAY)));

        List<Component> requires = Api.requires(src.m_81377_());
        if (!requires.isEmpty()) {
            // All requirement components go on one row, after a leading space.
            var row = Component.m_237113_(" ");
            for (var c : requires) row.m_7220_(c);
            line(src, row);
        }

        // The numbers after the hint are preset buttons. The current value is printed in white
        // before them even when it matches none of the presets.
        numRow(src, Config.Key.MAX_LOGS, "Max logs per tree",
            "Bigger trees are left alone (only the one log breaks)",
            256, 512, 1024, 2048);
        numRow(src, Config.Key.RADIUS, "Search radius",
            "How far (in blocks, sideways) from the cut a tree may reach",
            8, 12, 16, 24);
        // choiceRow stores the index of the chosen label, so "Not sneaking" is 0, "Sneaking" is 1
        // and "Always" is 2.
        choiceRow(src, Config.Key.SNEAK, "Trees fall when",
            new String[] { "Not sneaking", "Sneaking", "Always" },
            new String[] { "Sneak to break just one log",
                "Only a chop while sneaking fells the tree",
                "Every chop fells the tree, sneaking or not" });
        choiceRow(src, Config.Key.DROPS, "Drops",
            new String[] { "Where it lands", "At player" },
            new String[] { "Each log hops out where it lands, leaf drops burst from the crown",
                "Drops appear at your feet as the tree breaks apart" });
        boolRow(src, Config.Key.REQUIRE_AXE, "Require an axe",
            "Only fell trees with an item from the tools list (axes by default; /timber config tools)");
        boolRow(src, Config.Key.DURABILITY, "Use axe durability",
            "Each log costs durability (Unbreaking applies); a worn axe still fells the tree and breaks");
        boolRow(src, Config.Key.CHOPS, "Chop mode",
            "Bigger trees take more chops (HT's TreeChop style); each chop costs one durability and cracks the log");
        boolRow(src, Config.Key.ANIMATION, "Falling animation",
            "Off: the tree vanishes at once and drops at the stump");
        choiceRow(src, Config.Key.STYLE, "Fall style",
            new String[] { "Classic", "Poof" },
            new String[] { "The logs pop ring by ring after the slam",
                "After the slam the tree waits, swells and vanishes in one cloud, its items left behind" });
        // Here the presets are percentages, from 0 up to the whole trunk at 100.
        numRow(src, Config.Key.LAND_BLOCKS, "Tree stays fallen %",
            "Share of the trunk (and the leaves beside it) that stays on the ground as blocks for you to chop",
            0, 25, 50, 100);
        boolRow(src, Config.Key.PROTECT, "Protect placed logs",
            "Logs placed by players are never felled");
        boolRow(src, Config.Key.FEEDBACK, "Refusal message",
            "Say on the action bar why a tree was not felled");
        boolRow(src, Config.Key.REPLANT, "Auto-replant",
            "A free sapling is planted at the stump when the tree has fallen");
        boolRow(src, Config.Key.KNOCKBACK, "Trunk knockback",
            "The falling trunk knocks back mobs in its way (never players)");
        numRow(src, Config.Key.TRUNK_DAMAGE, "Trunk damage",
            "Half hearts the trunk deals to hostile mobs it hits (0 = push only)",
            0, 2, 4, 8);

        // The reset button runs the "menu reset" subcommand, which resets the config and then
        // redraws the menu.
        line(src, Component.m_237113_(" ").m_7220_(Players.button("[Reset to defaults]",
            ChatFormatting.YELLOW, "Restore every setting to its default", "/timber menu reset")));
        return 1;
    }

    /**
     * For example, setCmd(key, 16) gives "/timber menu " followed by the key's json name and "
     * 16".
     */
    private static String setCmd(Config.Key key, int v) {
        return "/timber menu " + key.json + " " + v;
    }

    /**
     * The hint is shown only on hover; the label itself carries no click action.
     */
    private static MutableComponent label(String text, String hint) {
        return Component.m_237113_(" " + text + ": ").m_130948_(Style.f_131099_
            .m_131140_(ChatFormatting.GRAY)
            .m_131144_(new HoverEvent(HoverEvent.Action.f_130831_, Component.m_237113_(hint))));
    }

    private static MutableComponent choice(Config.Key key, int v, String text, String hint) {
        // The option equal to the current value is drawn green and has no click event, so clicking
        // it sends nothing. Every other option is aqua and runs its setCmd.
        if (Config.get(key) == v) {
            return Component.m_237113_("[" + text + "]").m_130948_(Style.f_131099_
                .m_131140_(ChatFormatting.GREEN)
                .m_131162_(true)
                .m_131144_(new HoverEvent(HoverEvent.Action.f_130831_, Component.m_237113_(hint))));
        }
        return Component.m_237113_("[" + text + "]").m_130948_(Style.f_131099_
            .m_131140_(ChatFormatting.AQUA)
            .m_131144_(new HoverEvent(HoverEvent.Action.f_130831_, Component.m_237113_(hint)))
            .m_131142_(new ClickEvent(ClickEvent.Action.RUN_COMMAND, setCmd(key, v))));
    }

    private static void numRow(CommandSourceStack src, Config.Key key, String text, String hint, int... options) {
        var row = label(text, hint).m_7220_(Component.m_237113_(Integer.toString(Config.get(key)))
            .m_130940_(ChatFormatting.WHITE)).m_130946_("  ");
        // The separating spaces go only between options, never before the first.
        for (int i = 0; i < options.length; i++) {
            if (i > 0) row.m_130946_(" ");
            // Each button's stored value is the preset number itself, unlike choiceRow, which
            // stores the position.
            row.m_7220_(choice(key, options[i], Integer.toString(options[i]), "Set to " + options[i]));
        }
        line(src, row);
    }

    private static void choiceRow(CommandSourceStack src, Config.Key key, String text,
                                  String[] labels, String[] hints) {
        var row = Component.m_237113_(" " + text + ": ").m_130940_(ChatFormatting.GRAY);
        // labels and hints are parallel arrays, and hints must have at least as many entries as
        // labels.
        for (int i = 0; i < labels.length; i++) {
            if (i > 0) row.m_130946_(" ");
            row.m_7220_(choice(key, i, labels[i], hints[i]));
        }
        line(src, row);
    }

    private static void boolRow(CommandSourceStack src, Config.Key key, String text, String hint) {
        // A click sends the opposite value: 0 when the setting is on and 1 when it is off. So each
        // click toggles the setting, and the redraw shows the new state.
        boolean on = Config.on(key);
        line(src, label(text, hint).m_7220_(Component.m_237113_(on ? "[ON]" : "[OFF]").m_130948_(
            Style.f_131099_.m_131140_(on ? ChatFormatting.GREEN : ChatFormatting.RED)
                .m_131144_(new HoverEvent(HoverEvent.Action.f_130831_,
                    Component.m_237113_(on ? "Click to turn off" : "Click to turn on")))
                .m_131142_(new ClickEvent(ClickEvent.Action.RUN_COMMAND, setCmd(key, on ? 0 : 1))))));
    }
}
