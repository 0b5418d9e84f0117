package io.github.evmefen.vanillatimber.client;

import com.mojang.serialization.Codec;

import io.github.evmefen.vanillatimber.net.Settings;
import io.github.evmefen.vanillatimber.server.Chops;
import io.github.evmefen.vanillatimber.server.Config;
import io.github.evmefen.vanillatimber.server.Config.Key;
import io.github.evmefen.vanillatimber.server.Tools;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.OptionInstance;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.OptionsList;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.OptionsSubScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

/**
 * The Timber settings screen. It opens in one of four modes, by what the player is connected to:
 *
 * <ul>
 *   <li><b>Local</b> (no connection, or the game's own integrated server). Changes apply right
 *       away: on the integrated server, or straight to the config when it is not running.
 *   <li><b>Operator</b> on a server running Timber that lets the player run /timber. Reads the
 *       values from {@link ChopClient#server()} and changes them by running /timber config.
 *   <li><b>Read only</b> on a server running Timber that does not let the player run /timber.
 *       Everything greyed out, nothing sent.
 *   <li><b>Absent</b> on a server without Timber. Everything greyed out, nothing sent.
 * </ul>
 *
 * <p>Sections: Felling, Fall, Tool and Server.
 */
public final class TimberScreen extends OptionsSubScreen {

    private record Section(String id, String title, Config.Key... keys) {}

    /**
     * Section ids form the header translation keys, and the id "axe" is what adds the tools
     * editor.
     */
    private static final Section[] SECTIONS = {
        new Section("felling", "Felling",
            Key.CHOPS, Key.CHOP_CURVE, Key.SNEAK, Key.PROTECT),
        new Section("fall", "Fall",
            Key.ANIMATION, Key.STYLE, Key.LAND_BLOCKS, Key.DROPS, Key.KNOCKBACK,
            Key.TRUNK_DAMAGE, Key.REPLANT),
        new Section("axe", "Tool",
            Key.REQUIRE_AXE, Key.DURABILITY),
        new Section("server", "Server",
            Key.MAX_LOGS, Key.MAX_BLOCKS, Key.RADIUS, Key.FEEDBACK, Key.DISPLAY_CAP, Key.SLICE_MS)
    };

    /** The last screen opened. */
    public static volatile TimberScreen last;

    /** Every live option widget, by key. */
    public final Map<Key, AbstractWidget> widgets = new EnumMap<>(Key.class);

    /** Every section header caption, as text. */
    public final List<String> headers = new ArrayList<>();

    /** Every option's hover text, by key. */
    public final Map<Key, Component> helpText = new EnumMap<>(Config.Key.class);

    /** When non-null, the mode every new screen opens in, whatever is connected. */
    public static volatile Mode forced;

    /** What the open settings screen reads from and writes to. */
    public enum Mode { LOCAL, OPERATOR, READ_ONLY, ABSENT }

    /** Every change made in this screen, as key=value. */
    public final java.util.List<String> applied = new java.util.ArrayList<>();

    public final Mode mode;
    private final Settings remote;

    /** The editor for the items that fell trees. */
    public EditBox toolsBox;

    private OptionsList list;

    public TimberScreen(Screen parent) {
        super(parent, Minecraft.m_91087_().f_91066_,
            Component.m_264568_("vanilla_timber.config.title", "Timber settings"));
        var minecraft = Minecraft.m_91087_();
        remote = ChopClient.server();
        // A forced mode overrides the connection check.
        Mode resolved = forced;
        if (resolved == null) resolved = modeOf(minecraft, remote);
        mode = resolved;
        // Local with no integrated server yet: work from the config files directly.
        if (mode == Mode.LOCAL && minecraft.m_91092_() == null) Config.load();
        last = this;
    }

    /** Which mode to open in, from the connection and the handshake. */
    private static Mode modeOf(Minecraft minecraft, Settings remote) {
        ClientPacketListener connection = minecraft.m_91403_();
        // A connection to the game's own integrated server counts as local.
        if (connection == null || minecraft.m_91091_()) return Mode.LOCAL;
        // A server without Timber sends no settings handshake.
        if (remote == null) return Mode.ABSENT;
        // The timber node exists only when the server let this player run /timber.
        var tree = connection.m_105146_().getRoot().getChild("timber");
        // The server sends only the commands this player may run.
        return tree != null ? Mode.OPERATOR : Mode.READ_ONLY;
    }

    @Override
    protected void m_7856_() {
        // The list leaves 32 pixels above for the title and subtitle, and 32 below for the tools
        // box and Done.
        list = new OptionsList(f_96541_, f_96543_, f_96544_, 32, f_96544_ - 32, 25);
        addOptions();
        m_7787_(list);
        // toolsBox is only set inside addOptions, so this must follow it.
        m_142416_(toolsBox);
        // Done fills the right half of the bottom row; the tools box takes the left half.
        m_142416_(Button.m_253074_(CommonComponents.f_130655_, b -> m_7379_())
            .m_252987_(f_96543_ / 2 + 5, f_96544_ - 27, 150, 20).m_253136_());
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        m_280273_(g);
        list.m_88315_(g, mouseX, mouseY, partialTick);
        g.m_280653_(f_96547_, f_96539_, f_96543_ / 2, 8, 0xFFFFFF);
        g.m_280653_(f_96547_, subtitle().m_130940_(ChatFormatting.GRAY), f_96543_ / 2, 19, 0xFFFFFF);
        super.m_88315_(g, mouseX, mouseY, partialTick);
    }

    /** The line under the title: where the values live. */
    private net.minecraft.network.chat.MutableComponent subtitle() {
        return switch (mode) {
            case LOCAL -> Component.m_264568_("vanilla_timber.config.local",
                "For your worlds and the ones you host");
            case OPERATOR -> Component.m_264568_("vanilla_timber.config.operator",
                "This server's settings: changes run /timber config");
            case READ_ONLY -> Component.m_264568_("vanilla_timber.config.read_only",
                "This server's settings: only operators can change them");
            case ABSENT -> Component.m_264568_("vanilla_timber.config.absent",
                "This server doesn't run Timber");
        };
    }

    @SuppressWarnings("unchecked")
    protected void addOptions() {
        var made = new EnumMap<Key, OptionInstance<?>>(Key.class);
        for (Section s : SECTIONS) {
            var head = Component.m_264568_("vanilla_timber.config.section." + s.id(), s.title());
            header(head);
            headers.add(head.getString());
            var row = new net.minecraft.client.OptionInstance<?>[s.keys().length];
            for (int i = 0; i < row.length; i++) made.put(s.keys()[i], row[i] = option(s.keys()[i]));
            list.m_232533_(row);
            // The tools editor belongs to the Tool section but is not a list row. It is placed on
            // the bottom row instead.
            if (s.id().equals("axe")) addTools();
        }
        for (var e : made.entrySet()) {
            Key k = e.getKey();
            var w = list.m_232535_(e.getValue());
            // An option that produced no widget is left out of widgets and never disabled.
            if (w == null) continue;
            widgets.put(k, w);
            if (mode == Mode.READ_ONLY || mode == Mode.ABSENT
                || (mode == Mode.OPERATOR && remote != null && !remote.has(k.json)))
                w.f_93623_ = false;
        }
        // Must come after widgets is filled, because follow looks up the chop curve widget there.
        follow(value(Config.Key.CHOPS) == 1);
    }

    /** The section header; nothing is added for it. */
    private void header(Component head) {}

    /**
     * The "items that fell trees" editor, on the bottom row beside Done. Shows the local list, the
     * server's list, or the defaults when the server sent none.
     */
    private void addTools() {
        List<String> now = mode == Mode.LOCAL ? Config.tools().entries()
            : (remote != null && remote.tools() != null ? remote.tools() : Tools.DEFAULT);
        toolsAtOpen = String.join(", ", now);
        var caption = Component.m_264568_("vanilla_timber.config.tools", "Fells with");
        toolsBox = new EditBox(f_96547_, 0, 0, 150, 20, caption);
        // Allows lists far longer than the default field limit.
        toolsBox.m_94199_(2048);
        toolsBox.m_94144_(toolsAtOpen);
        toolsBox.m_94198_();
        toolsBox.m_257771_(Component.m_264568_("vanilla_timber.config.tools.hint_footer",
                "Fells with: item ids, #tags")
            .m_130940_(ChatFormatting.DARK_GRAY));
        var help = Component.m_264568_("vanilla_timber.config.tools.help",
            "Items that fell trees while Require an axe is on: item ids (minecraft:stick) and #tags (#minecraft:axes), comma separated. Empty: axes. Saved when you leave this screen.");
        if (mode == Mode.READ_ONLY)
            help.m_130946_("\n").m_7220_(Component.m_264568_("vanilla_timber.config.op_only",
                    "Only operators can change this (/timber config)")
                .m_130940_(ChatFormatting.YELLOW));
        toolsBox.m_257544_(Tooltip.m_257550_(help));
        // A forced Operator mode with no handshake leaves the editor read only.
        boolean editable = mode == Mode.LOCAL || (mode == Mode.OPERATOR && remote != null);
        toolsBox.m_94186_(editable);
        toolsBox.f_93623_ = editable;
        toolsBox.m_252865_(f_96543_ / 2 - 155);
        toolsBox.m_253211_(f_96544_ - 27);
    }

    private String toolsAtOpen = "";

    @Override
    public void m_7861_() {
        // Text is trimmed before the comparison, so whitespace-only edits send nothing when the
        // screen closes.
        if (toolsBox != null && !toolsBox.m_94155_().trim().equals(toolsAtOpen))
            applyTools(toolsBox.m_94155_());
        super.m_7861_();
    }

    /** Apply the text field to the tools list; splitting lives in {@link Tools#split}. */
    public void applyTools(String text) {
        // Blank text restores the default tools. Operators send the word "default" rather than the
        // list.
        List<String> entries = text.isBlank() ? Tools.DEFAULT : Tools.split(text);
        if (mode == Mode.LOCAL) {
            IntegratedServer server = f_96541_.m_91092_();
            // On the integrated server the change runs on the server thread, not the render
            // thread.
            if (server != null) server.execute(() -> Config.setTools(entries));
            else Config.setTools(entries);
        } else if (mode == Mode.OPERATOR && f_96541_.m_91403_() != null) {
            f_96541_.m_91403_().m_246623_("timber config tools "
                + (text.isBlank() ? "default" : String.join(" ", entries)));
        } else return;
        // Resets the baseline so that closing the screen does not apply the same text again.
        toolsAtOpen = text.trim();
        applied.add("tools=" + String.join(",", entries));
    }

    /** The chop curve only matters while chop mode is on. */
    private void follow(boolean chops) {
        var curve = widgets.get(Config.Key.CHOP_CURVE);
        // In Read only and Absent modes, and on a server that did not send the curve, it stays
        // disabled whatever the chop setting is.
        if (curve != null && (mode == Mode.LOCAL || mode == Mode.OPERATOR
                && (remote == null || remote.has(Config.Key.CHOP_CURVE.json)))) curve.f_93623_ = chops;
    }

    private int value(Config.Key k) {
        if (mode == Mode.LOCAL) return Config.get(k);
        // Server values are clamped into the key's range, and a key the server did not send falls
        // back to its default.
        return remote == null ? k.def : k.clamp(remote.get(k.json, k.def));
    }

    private void apply(Config.Key k, int v) {
        // The chop curve widget follows the chop toggle at once, before the change reaches the
        // config or server.
        if (k == Config.Key.CHOPS) follow(v == 1);
        if (mode == Mode.LOCAL) {
            IntegratedServer server = f_96541_.m_91092_();
            if (server != null) server.execute(() -> Config.set(k, v));
            else Config.set(k, v);
        } else if (mode == Mode.OPERATOR && f_96541_.m_91403_() != null) {
            // The same /timber config a player would type.
            f_96541_.m_91403_().m_246623_("timber config " + k.json + " " + v);
        } else return;
        applied.add(k.json + "=" + v);
    }

    /** The translation key both the caption and the per-value names of a key are built from. */
    private static String captionKey(Config.Key k) {
        return "vanilla_timber.config." + k.json;
    }

    /** The hover text of an option, also kept in {@link #helpText}. */
    private OptionInstance.TooltipSupplier<Object> help(Config.Key k) {
        MutableComponent text = Component.m_237113_(readable(k)).m_130946_("\n")
            .m_7220_(Component.m_237113_(k.min == 0 && k.max == 1 ? "Default: " + (k.def == 1 ? "ON" : "OFF")
                : choices(k) != null ? "Default: " + choices(k)[k.def - k.min]
                : k.min + " to " + k.max + ", default " + k.def).m_130940_(ChatFormatting.GRAY));
        if (mode == Mode.READ_ONLY)
            text.m_130946_("\n").m_7220_(Component.m_264568_("vanilla_timber.config.op_only",
                    "Only operators can change this (/timber config)")
                .m_130940_(ChatFormatting.YELLOW));
        helpText.put(k, text);
        return OptionInstance.m_231535_(text);
    }

    @SuppressWarnings("unchecked")
    private static <T> OptionInstance.TooltipSupplier<T> typed(OptionInstance.TooltipSupplier<Object> t) {
        // The supplier built in help ignores the value, so one instance can serve Boolean and
        // Integer options alike.
        return (OptionInstance.TooltipSupplier<T>) t;
    }

    private OptionInstance<?> option(Config.Key k) {
        int now = value(k);
        String id = captionKey(k);
        String[] choices = choices(k);
        if (choices != null) {
            java.util.List<Integer> values = new java.util.ArrayList<>();
            // One value per choice, min through max inclusive, matching the index offset used for
            // the names.
            for (int v = k.min; v <= k.max; v++) values.add(v);
            return new OptionInstance<Integer>(id, typed(help(k)), (cap, v) -> Component.m_264568_(id + "." + v,
                    choices[v - k.min]), new OptionInstance.Enum<>(values, Codec.INT), now, v -> apply(k, v));
        }
        if (k.min == 0 && k.max == 1)
            return OptionInstance.m_257874_(id, typed(help(k)), now == 1, b -> apply(k, b ? 1 : 0));
        return new OptionInstance<Integer>(id, typed(help(k)),
            (cap, v) -> CommonComponents.m_178393_(cap, Component.m_237113_(shown(k, v))),
            new OptionInstance.IntRange(k.min, k.max), now, v -> apply(k, v));
    }

    /** The choice values of the cycling buttons; null for plain on/off and numeric keys. */
    public static String[] choices(Config.Key k) {
        return switch (k) {
            case SNEAK -> new String[]{"Not sneaking", "Sneaking", "Always"};
            case DROPS -> new String[]{"Where it lands", "At the player"};
            case STYLE -> new String[]{"Classic", "Poof"};
            default -> null;
        };
    }

    /** The hover text of a setting, made from its config comment. */
    public static String readable(Config.Key k) {
        // Removes every parenthesised part that holds a # or _, with its leading spaces. For
        // example "Max logs (max_logs)" becomes "Max logs", and "Tools (#minecraft:axes)" loses
        // its bracket.
        String t = k.comment.replaceAll("\\s*\\([^)]*[#_][^)]*\\)", "");
        // On/off keys drop a leading "1: " and numeric keys a leading "0: ", since the tooltip
        // states the default and range itself. Choice keys keep their prefix.
        if (k.min == 0 && k.max == 1 && t.startsWith("1: ")) t = t.substring(3);
        else if (t.startsWith("0: ") && choices(k) == null) t = t.substring(3);
        if (k == Key.CHOP_CURVE) t = "How many chops a tree takes in chop mode: more logs take more "
            + "chops, up to the shown count for a 100-log giant. Smaller is fewer";
        // Capitalises the first letter and ends with a full stop; an empty comment stays empty.
        return t.isEmpty() ? t : Character.toUpperCase(t.charAt(0)) + t.substring(1) + ".";
    }

    /** What a value reads as on its slider: the chop curve shows the chop counts, others their unit. */
    public static String shown(Config.Key k, int v) {
        return switch (k) {
            // Shows the chops a 5-log tree needs up to those a 100-log tree needs at this curve
            // value.
            case CHOP_CURVE -> Chops.needed(5, v) + " to " + Chops.needed(100, v);
            case RADIUS -> v + " blocks";
            case SLICE_MS -> v + " ms";
            case LAND_BLOCKS -> v == 0 ? "Off" : v + "%";
            // The value counts half hearts: 1 shows "0.5 hearts", 2 shows "1 heart", 3 shows "1.5
            // hearts".
            case TRUNK_DAMAGE -> (v % 2 == 0 ? Integer.toString(v / 2) : (v / 2) + ".5")
                + (v == 2 ? " heart" : " hearts");
            default -> Integer.toString(v);
        };
    }
}
