package io.github.evmefen.blocklook;

import java.nio.file.Path;
import java.util.Collection;

import net.minecraft.class_2338;
import net.minecraft.class_4588;
import net.minecraft.class_638;

/**
 * Geometry probe. On this version it does nothing and reports itself as unsupported.
 */
public final class Probe {
    public record Result(int states, int exact, int differ, int skipped, String summary) {}

    private Probe() {}

    static boolean active() {
        // Always false on this version.
        return false;
    }

    public static class_4588 capture(Object renderType) {
        // Returns no consumer on this version.
        return null;
    }

    public static Result run(class_638 level, Collection<class_2338> positions, Path out) {
        // Every count is zero, whatever positions are given.
        return new Result(0, 0, 0, 0, "BlockLook probe: unsupported on this version");
    }
}
