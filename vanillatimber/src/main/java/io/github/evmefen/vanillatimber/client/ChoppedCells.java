package io.github.evmefen.vanillatimber.client;

import io.github.evmefen.vanillatimber.core.Cut;
import io.github.evmefen.vanillatimber.net.ChopCells;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

/** Client mirror of the level's chopped cells: packed position → box. Intact cells are
 *  absent. Fed by ChopCells packets; consumed when models are built, which is why a
 *  change marks its block for re-render. */
public final class ChoppedCells {

    /**
     * Keys are packed BlockPos longs. A stored value is never Cut.WHOLE, because apply removes
     * such cells instead.
     */
    private static final Map<Long, Integer> BOXES = new ConcurrentHashMap<>();
    /** Whether any cell is chopped; lets lookups skip the map. */
    private static volatile boolean any;
    /** The level the table belongs to; see tick(). */
    private static ClientLevel level;

    private ChoppedCells() {
    }

    /** The chop box at pos, or {@link Cut#WHOLE}. */
    public static int box(BlockPos pos) {
        // When nothing is chopped, the map is not consulted.
        if (!any) {
            return Cut.WHOLE;
        }
        Integer b = BOXES.get(pos.m_121878_());
        return b == null ? Cut.WHOLE : b;
    }

    /** Whether any cell is chopped. */
    public static boolean any() {
        return any;
    }

    /** Apply one packet and mark exactly the cells whose boxes changed. */
    public static void apply(ChopCells msg) {
        Set<Long> changed = new HashSet<>();
        if (msg.reset()) {
            Set<Long> keep = new HashSet<>();
            for (int i = 0; i < msg.cells().length; i++) {
                if (msg.boxes()[i] != Cut.WHOLE) {
                    keep.add(msg.cells()[i]);
                }
            }
            // A reset drops every stored cell the message does not list as chopped and marks it
            // changed. The loop iterates over a copy of the keys while removing.
            for (Long old : new HashSet<>(BOXES.keySet())) {
                if (!keep.contains(old)) {
                    BOXES.remove(old);
                    changed.add(old);
                }
            }
        }
        for (int i = 0; i < msg.cells().length; i++) {
            long c = msg.cells()[i];
            int b = msg.boxes()[i];
            // was != b unboxes and compares values, not Integer identity. A WHOLE entry counts as
            // changed only if the cell was stored.
            Integer was = b == Cut.WHOLE ? BOXES.remove(c) : BOXES.put(c, b);
            if (b == Cut.WHOLE ? was != null : was == null || was != b) {
                changed.add(c);
            }
        }
        any = !BOXES.isEmpty();
        dirty(changed);
    }

    /** Drop every cell and mark them for re-render. */
    public static void clear() {
        Set<Long> old = new HashSet<>(BOXES.keySet());
        BOXES.clear();
        any = false;
        dirty(old);
    }

    /** A new ClientLevel wipes the cells of the previous one. */
    public static void tick(ClientLevel now) {
        if (now == level) {
            return;
        }
        level = now;
        // Unlike clear(), this marks nothing for re-render.
        BOXES.clear();
        any = false;
    }

    /** A copy of the current table. */
    public static Map<Long, Integer> snapshot() {
        // Callers get a HashMap copy, so changing it never touches BOXES.
        return new HashMap<>(BOXES);
    }

    private static void dirty(Set<Long> cells) {
        ClientLevel lvl = Minecraft.m_91087_().f_91073_;
        if (lvl == null || cells.isEmpty()) {
            return;
        }
        for (long c : cells) {
            BlockPos pos = BlockPos.m_122022_(c);
            if (!lvl.m_46805_(pos)) {
                continue;
            }
            // Same state both sides: only forces the block to be re-rendered.
            BlockState s = lvl.m_8055_(pos);
            lvl.m_7260_(pos, s, s, 0);
        }
    }

}
