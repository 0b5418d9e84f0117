package io.github.evmefen.profetsettings;

import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.resources.language.I18n;
import net.minecraft.client.Minecraft;

/** The saved choice of where the settings menu button goes, and the placement of the button on a screen. */
public final class MenuButton {
    public static final String KEY = "profet_settings.menuButton";

    /**
     * These values index NAMES, so both must keep the same order; setting() also relies on HIDDEN
     * being last.
     */
    public static final int AUTO = 0;
    public static final int TOP_LEFT = 1;
    public static final int TOP_RIGHT = 2;
    public static final int BOTTOM_LEFT = 3;
    public static final int BOTTOM_RIGHT = 4;
    public static final int HIDDEN = 5;

    private static final String[] NAMES = { "auto", "top_left", "top_right", "bottom_left", "bottom_right", "hidden" };

    public static final int SIZE = 20;
    /** How far an icon row is shifted left when the button joins it. */
    public static final int ROW_SHIFT = 12;

    public record Box(int x, int y, int w, int h) {}

    /** Where the button goes. joinsRow: the button was appended to an icon row, which shifts left by ROW_SHIFT. */
    public record Spot(int x, int y, boolean joinsRow) {}

    private MenuButton() {}

    public static Path file() {
        return Minecraft.getInstance().gameDirectory.toPath().resolve("config").resolve("profet_settings").resolve("menu.json");
    }

    /**
     * Any unreadable file, missing key or unknown name yields AUTO, and a saved hidden choice
     * reads as AUTO where hiding is not allowed.
     */
    public static synchronized int get() {
        try {
            Path f = file();
            if (!Files.isRegularFile(f)) return AUTO;
            String name = JsonParser.parseString(Files.readString(f, StandardCharsets.UTF_8))
                    .getAsJsonObject().get("button").getAsString();
            for (int i = 0; i < NAMES.length; i++) if (NAMES[i].equals(name)) return i == HIDDEN && !canHide() ? AUTO : i;
            return AUTO;
        } catch (Exception ex) {
            ProfetSettings.LOG.warn("Could not read the menu button setting: {}", ex.toString());
            return AUTO;
        }
    }

    /** AUTO is only written over an existing file; otherwise no file is created for it. */
    public static synchronized void set(int spot) {
        try {
            Path f = file();
            if (spot == AUTO && !Files.exists(f)) return;
            Files.createDirectories(f.getParent());
            // The file is rewritten whole; a spot outside NAMES throws, which is caught and logged
            // below.
            Files.writeString(f, "{\n  \"button\": \"" + NAMES[spot] + "\"\n}\n", StandardCharsets.UTF_8);
        } catch (Exception ex) {
            ProfetSettings.LOG.warn("Could not save the menu button setting: {}", ex.toString());
        }
    }

    /** Hiding is allowed off Fabric and Quilt, and there only when Mod Menu is installed. */
    private static boolean canHide() {
        String loader = ProfetSettings.env().loaderName();
        if (!loader.equals("Fabric") && !loader.equals("Quilt")) return true;
        return ProfetSettings.env().mods().stream().anyMatch(m -> m.id().equals("modmenu"));
    }

    static Setting setting() {
        // When hiding is not allowed, the last name, hidden, is left out of the options.
        String[] options = new String[canHide() ? NAMES.length : NAMES.length - 1];
        for (int i = 0; i < options.length; i++) options[i] = I18n.get("profet_settings.menu.spot." + NAMES[i], new Object[0]);
        Setting s = Setting.choice(KEY, I18n.get("profet_settings.menu.button", new Object[0]),
                I18n.get("profet_settings.menu.button.desc", new Object[0]),
                options, MenuButton::get, MenuButton::set, AUTO);
        s.library = true;
        return s;
    }

    /** Picks a free SIZE x SIZE spot for the button on a w x h screen, or null when it is hidden. */
    public static Spot place(int choice, int w, int h, List<Box> others, boolean useRow) {
        if (choice == HIDDEN) return null;

        // Boxes taking most of the width or half the height (backgrounds, lists) do not block the button.
        List<Box> solid = new ArrayList<>();
        // Example: on a 400 x 300 screen, boxes at least 360 wide or at least 150 tall are
        // ignored.
        for (Box b : others) if (b.w() < w * 9 / 10 && b.h() < h / 2) solid.add(b);

        // A chosen corner: walk inward from it, and fall back to the corner itself if nothing is free.
        if (choice != AUTO) {
            boolean left = choice == TOP_LEFT || choice == BOTTOM_LEFT;
            int y = choice == TOP_LEFT || choice == TOP_RIGHT ? 4 : h - SIZE - 4;
            // Slots are 24 px apart, so the walk covers offsets 0 to 120 from the corner.
            Spot s = along(left ? 4 : w - SIZE - 4, y, left ? SIZE + 4 : -(SIZE + 4), w, h, solid);
            return s != null ? s : new Spot(left ? 4 : w - SIZE - 4, y, false);
        }

        // Auto: first try appending to a centred row of icon buttons, shifting the row left to make room.
        List<Box> row = useRow ? iconRow(w, solid) : List.of();
        if (!row.isEmpty()) {
            // All boxes of the row share one y, since iconRow groups them by y.
            int right = Integer.MIN_VALUE, y = row.get(0).y();
            List<Box> rest = new ArrayList<>(solid);
            rest.removeAll(row);
            boolean fits = true;
            for (Box b : row) {
                right = Math.max(right, b.x() + b.w());
                // Every row box, moved left by ROW_SHIFT, must still be clear of the other boxes.
                fits &= free(new Box(b.x() - ROW_SHIFT, b.y(), b.w(), b.h()), w, h, rest);
            }
            // Example: a row ending at x 260 puts the button at 252, 4 px after the shifted row.
            int x = right + 4 - ROW_SHIFT;
            if (fits && free(new Box(x, y, SIZE, SIZE), w, h, rest)) return new Spot(x, y, true);
        }

        // Then beside rows of button-sized widgets: 98-wide rows first, lower rows before higher ones.
        Map<Integer, List<Box>> rows = new LinkedHashMap<>();
        // rows keeps the first-seen order of each y, so this sort decides the order rows are tried
        // in; every box in the width range joins the row at its y.
        solid.stream().filter(b -> b.w() >= 98 && b.w() <= 220)
                .sorted(Comparator.<Box> comparingInt(b -> b.w() == 98 ? 0 : 1)
                        .thenComparingInt(b -> -b.y()))
                .forEach(b -> rows.computeIfAbsent(b.y(), k -> new ArrayList<>()).add(b));
        for (Map.Entry<Integer, List<Box>> e : rows.entrySet()) {
            int y = e.getKey(), left = Integer.MAX_VALUE, right = Integer.MIN_VALUE;
            for (Box b : e.getValue()) {
                left = Math.min(left, b.x());
                right = Math.max(right, b.x() + b.w());
            }
            // Two slots right of the row, then two left, each 4 px apart.
            for (int x : new int[] { right + 4, right + 4 + SIZE + 4, left - SIZE - 4, left - (SIZE + 4) * 2 })
                if (free(new Box(x, y, SIZE, SIZE), w, h, solid)) return new Spot(x, y, false);
        }

        // No button rows at all: try a centred spot.
        if (rows.isEmpty() && free(new Box(w / 2 - 10, h / 4 + 54, SIZE, SIZE), w, h, solid))
            return new Spot(w / 2 - 10, h / 4 + 54, false);

        // Then the corners, bottom-right first; the last resort is the bottom-right corner even if covered.
        for (int corner : new int[] { BOTTOM_RIGHT, TOP_RIGHT, BOTTOM_LEFT, TOP_LEFT }) {
            boolean left = corner == TOP_LEFT || corner == BOTTOM_LEFT;
            int y = corner == TOP_LEFT || corner == TOP_RIGHT ? 4 : h - SIZE - 4;
            Spot s = along(left ? 4 : w - SIZE - 4, y, left ? SIZE + 4 : -(SIZE + 4), w, h, solid);
            if (s != null) return s;
        }
        // This spot may overlap other boxes.
        return new Spot(w - SIZE - 4, h - SIZE - 4, false);
    }

    /** Nearest free slot of up to six, walking away from the corner on the same row. */
    private static Spot along(int x, int y, int step, int w, int h, List<Box> others) {
        for (int i = 0; i < 6; i++, x += step)
            if (free(new Box(x, y, SIZE, SIZE), w, h, others)) return new Spot(x, y, false);
        return null;
    }

    /** The largest row of at least three SIZE x SIZE boxes that spans the middle of the screen, or an empty list. */
    private static List<Box> iconRow(int w, List<Box> boxes) {
        Map<Integer, List<Box>> rows = new LinkedHashMap<>();
        for (Box b : boxes) if (b.w() == SIZE && b.h() == SIZE) rows.computeIfAbsent(b.y(), k -> new ArrayList<>()).add(b);
        List<Box> best = List.of();
        for (List<Box> row : rows.values())
            if (row.size() >= 3 && row.stream().anyMatch(b -> b.x() < w / 2) && row.stream().anyMatch(b -> b.x() + b.w() > w / 2) && row.size() > best.size()) best = row;
        return best;
    }

    /** Whether a lies inside the w x h screen and overlaps none of others. */
    public static boolean free(Box a, int w, int h, List<Box> others) {
        if (a.x() < 0 || a.y() < 0 || a.x() + a.w() > w || a.y() + a.h() > h) return false;
        // Strict comparisons let boxes touch without counting as overlap.
        for (Box b : others) if (a.x() < b.x() + b.w() && b.x() < a.x() + a.w()
                && a.y() < b.y() + b.h() && b.y() < a.y() + a.h()) return false;
        return true;
    }
}
