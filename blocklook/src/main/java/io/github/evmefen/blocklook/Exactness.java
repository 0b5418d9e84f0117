package io.github.evmefen.blocklook;

import io.github.evmefen.blocklook.compat.Iris;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Tells whether a copy can be exact ({@value #EXACT}) or falls back on this
 * machine, and why, logging each fallback state once.
 *
 * <p>Sodium/Embeddium detection is a loaded-class probe.
 */
public final class Exactness {
    public static final String EXACT = "EXACT";
    /** Counts of exact and fallback copies drawn this run. */
    public static volatile long exact, fallback;

    // States already logged, by identity: one line per state.
    private static final Set<BlockState> SEEN =
            Collections.newSetFromMap(new IdentityHashMap<>());
    private Exactness() {}

    /** Class names whose presence means Sodium or Embeddium is loaded. */
    private static final String[] SODIUM = {
            "net.caffeinemc.mods.sodium.client.SodiumClientMod",
            "me.jellysquid.mods.sodium.client.SodiumClientMod",
            "org.embeddedt.embeddium.impl.Embeddium",
            "org.embeddedt.embeddium.api.EmbeddiumConstants",
    };

    /** Memoized result of the probe. */
    private static Boolean sodium;

    private static boolean sodium() {
        // The probe runs once; the first class found ends the loop.
        if (sodium == null) {
            sodium = false;
            for (String name : SODIUM) {
                try {
                    // initialize=false: looking must not run the class.
                    Class.forName(name, false, Exactness.class.getClassLoader());
                    sodium = true;
                    break;
                } catch (ClassNotFoundException ignored) {}
            }
        }
        return sodium;
    }

    /**
     * The tier of this block's copy: {@value #EXACT}, or {@code "FALLBACK:"}
     * followed by a tag.
     */
    public static String of(BlockState state) {
        // The first matching reason wins: block entity, then fluid, then Sodium, then Iris.
        if (state.getBlock() instanceof EntityBlock) {
            return "FALLBACK:block-entity-renderer-not-drawn";
        }
        if (!state.getFluidState().isEmpty()) {
            return "FALLBACK:fluid-not-drawn";
        }
        if (sodium()) return "FALLBACK:vanilla-mesher-while-sodium-meshes-chunks";
        // Without Iris, version matching never causes a fallback.
        if (Iris.present() && !Iris.matched()) return "FALLBACK:iris-version-not-matched";
        return EXACT;
    }

    /** Count a draw and, once per state, log a fallback tier. */
    static void note(BlockState state) {
        String tier = of(state);
        // of() returns the EXACT constant itself, so identity suffices.
        if (tier == EXACT) { exact++; return; }
        fallback++;
        if (SEEN.add(state)) BlockLook.LOG.info("BlockLook: {} copies are {}", state, tier);
    }
}
