package io.github.evmefen.vanillatimber.server;

import io.github.evmefen.vanillatimber.core.FallSpec;

import java.util.List;

import net.minecraft.class_2338;
import net.minecraft.class_2680;

/**
 * A tree found for felling: its parts and the data its fall needs.
 */
public record Tree(
        class_2338 origin,
        List<Part> parts, int px, int py, int pz,
        /** The lean direction in steps of 11.25 degrees. */
        int bin, FallSpec spec, boolean[] logRings, class_2338 anchor, int gap,
        boolean hang, int logs, int leaves, int hw, int cw, class_2680 log, class_2680 leaf,
        List<class_2338> roots, class_2338 base, int total, List<class_2338> watch) {

    public record Part(class_2338 pos, class_2680 state, boolean leaf,
                       int tx, int wy, int tz, int k) {}

    /** The lean direction in degrees. */
    public double yaw() {
        // 32 bins make a full turn; for example, bin 8 gives 90 degrees.
        return bin * 11.25;
    }
}
