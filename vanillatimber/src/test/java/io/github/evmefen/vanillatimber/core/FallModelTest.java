/*
 * Tests the fall model that server and client both compute, without a running game. It checks that
 * a Timeline built twice from equal inputs matches field for field and lands before its end. It
 * also checks the 32-bin direction table in Layout, the share of rings that Landing keeps, and the
 * box arithmetic of Cut.
 */
package io.github.evmefen.vanillatimber.core;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** The fall model shared by server and client. */
class FallModelTest {
    /**
     * One fixed oak spec shared by the timeline tests; its arguments are used only as given.
     */
    static final FallSpec OAK = new FallSpec(7, 93, 11, 10.8, 4, 1, 1, 0, 2);
    /**
     * Five log rings, all present.
     */
    static final boolean[] RINGS = {true, true, true, true, true};

    @Test
    void timelineIsTheSameForTheSameInputsAndLandsWithinItsEnd() {
        boolean[] land = Landing.rings(RINGS, 60);
        Timeline a = new Timeline(OAK, RINGS, land, false);
        // Cloned arrays, so equal results cannot come from sharing the same arrays.
        Timeline b = new Timeline(OAK, RINGS.clone(), land.clone(), false);
        assertEquals(a.end, b.end);
        assertEquals(a.leavesGone, b.leavesGone);
        assertArrayEquals(a.popTick, b.popTick);
        assertArrayEquals(a.p, b.p);
        assertArrayEquals(a.bn, b.bn);
        assertArrayEquals(a.gy, b.gy);
        assertArrayEquals(a.dy, b.dy);
        assertEquals(a.events, b.events);
        assertTrue(a.landTick() > 0 && a.landTick() < a.end, "land tick " + a.landTick() + " of " + a.end);
        int impact = a.events.stream().filter(e -> e.kind() == Timeline.Kind.IMPACT).findFirst().orElseThrow().tick();
        // At the first IMPACT event's tick, the pitch array must hold 9300.
        assertEquals(9300, a.p[impact], "the tree meets the ground at the hit pitch");
        assertEquals(-1, a.popTick[0], "a landing ring does not pop");
        // Ring 0 is a landing ring and never pops; ring 4 pops only after the impact tick.
        assertTrue(a.popTick[4] > impact, "the other rings pop after the slam");
    }

    @Test
    void layoutHas32BinsOf11Point25Degrees() {
        // Bin 4 is 4 × 11.25 = 45°, where sine and cosine are equal: 7071 at a scale of 10000. Bin
        // 32 wraps back to bin 0.
        assertEquals(7071, Layout.sin(4));
        assertEquals(7071, Layout.cos(4));
        assertEquals(Layout.sin(0), Layout.sin(32));
        // Bin 8 falls toward -x: a block one step that way lies one block along the fall.
        assertEquals(1000, Layout.tz(-1000, 0, 8));
        assertEquals(0, Layout.tx(-1000, 0, 8));
    }

    @Test
    void landingKeepsNoRingAt0PercentAndEveryLogRingAt100() {
        boolean[] rings = {true, true, false, true};
        assertArrayEquals(new boolean[4], Landing.rings(rings, 0));
        assertArrayEquals(rings, Landing.rings(rings, 100));
        // With four rings, 50% keeps positions 0 and 1 and drops the log ring at position 3.
        assertArrayEquals(new boolean[] {true, true, false, false}, Landing.rings(rings, 50));
    }

    @Test
    void cutBoxes() {
        assertEquals(2, Cut.step(1, 4));
        // A full step of 4 of 4 gives 7 and not a complete cut.
        assertEquals(7, Cut.step(4, 4), "never cut through");
        int lying = Cut.across(0, 3);
        assertEquals(0, Cut.lo(lying, 0));
        assertEquals(16, Cut.hi(lying, 0));
        assertEquals(3, Cut.lo(lying, 1));
        assertEquals(13, Cut.hi(lying, 2));
        assertFalse(Cut.covers(lying, 0, true), "the end of a cut log is narrower than the cell");
        assertTrue(Cut.covers(Cut.WHOLE, 1, false));
        int west = Cut.shaped(4, 5, 9, 9, 4, 9, 3);
        int east = Cut.shaped(4, 5, 9, 9, 5, 9, 3);
        // Two boxes made at neighbouring positions 4 and 5 meet on axis 0 but not on axis 2.
        assertTrue(Cut.meets(west, east, 0), "cells of one run stay joined");
        assertFalse(Cut.meets(west, east, 2));
        assertFalse(Cut.empty(west));
    }
}
