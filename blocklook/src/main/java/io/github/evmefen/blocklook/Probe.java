/*
 * Every entry point returns at once without touching its arguments: active() is false, capture
 * returns null, and run reports zero counts with a fixed summary line.
 */
package io.github.evmefen.blocklook;

import java.nio.file.Path;
import java.util.Collection;

import net.minecraft.core.BlockPos;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.multiplayer.ClientLevel;

/**
 * Geometry probe. On this version it does nothing and reports itself as unsupported.
 */
public final class Probe {
    public record Result(int states, int exact, int differ, int skipped, String summary) {}

    private Probe() {}

    static boolean active() {
        return false;
    }

    public static VertexConsumer capture(Object renderType) {
        return null;
    }

    /**
     * The level, positions and output path are ignored, and no file is written.
     */
    public static Result run(ClientLevel level, Collection<BlockPos> positions, Path out) {
        return new Result(0, 0, 0, 0, "BlockLook probe: unsupported on this version");
    }
}
