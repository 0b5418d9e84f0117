package io.github.evmefen.blocklook;

import io.github.evmefen.blocklook.compat.Iris;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.client.Minecraft;
import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.multiplayer.ClientLevel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The public face of BlockLook: the calls other code uses. Everything else is
 * plumbing behind {@link Engine}, {@link Hold}, {@link Journal}, {@link Ghost}
 * and {@link Cam}.
 *
 * <h2>Use</h2>
 * <ol>
 *   <li>Call {@link #capture} while your block is still in the world and pass
 *       the result to {@link #draw}.</li>
 * </ol>
 */
public final class BlockLook {
    public static final String ID = "profet_blocklook";
    public static final Logger LOG = LoggerFactory.getLogger("BlockLook");
    /**
     * The copy {@link Engine} is rendering, null outside a draw; readers must allow for null.
     */
    public static Copy current;

    private BlockLook() {}

    /**
     * Hold {@code at} until the matching {@link #release}. See {@link Hold}.
     */
    public static void hold(BlockPos at) {
        ClientLevel level = Minecraft.getInstance().level;
        // Does nothing when no level is loaded or at is null.
        if (level != null && at != null) Hold.hold(level, at.immutable());
    }

    /**
     * Hold with a tick limit, handed to {@link Hold}.
     *
     * @param failsafeTicks ticks passed on to {@link Hold#hold}
     */
    public static void hold(BlockPos at, int failsafeTicks) {
        ClientLevel level = Minecraft.getInstance().level;
        if (level != null && at != null) Hold.hold(level, at.immutable(), failsafeTicks);
    }

    /**
     * Release one {@link #hold}.
     */
    public static void release(BlockPos at) {
        ClientLevel level = Minecraft.getInstance().level;
        if (level != null && at != null) Hold.release(level, at);
    }

    /** True while {@link Hold} reports {@code at} as waiting. */
    public static boolean waiting(BlockPos at) {
        // A null position is never waiting.
        return at != null && Hold.waiting(at);
    }

    /**
     * How exact a copy of this block is on the loaded stack.
     *
     * @return {@code "EXACT"} when the copy can be exact, otherwise
     *         {@code "FALLBACK:"} followed by a tag
     *         (e.g. {@code FALLBACK:iris-version-not-matched})
     */
    public static String exactness(BlockState state) {
        return Exactness.of(state);
    }

    /**
     * Capture the block state at {@code at} and record it in the {@link Journal}.
     *
     * <p>Returns null if there is no level or {@code at} is null.
     */
    public static BlockState capture(BlockPos at) {
        ClientLevel level = Minecraft.getInstance().level;
        if (level == null || at == null) return null;
        BlockState state = level.getBlockState(at);
        // Recorded before returning, so journal lookups by position and tick can still see this
        // state after the block leaves the level.
        Journal.record(level, at, state);
        return state;
    }

    /**
     * Draw a captured copy of a block this frame.
     *
     * @param state a state from {@link #capture}
     * @param home  the block position the copy belongs to
     * @param pose  the matrix stack, transformed by the caller to where the copy
     *              should land this frame
     * @param pass   the pass this draw is for (see {@link LookPass})
     * @param moved  how far the block has moved; 0 for a still one
     * @param turned how far the block has turned; when either is non-zero
     *               all sides of the copy are drawn
     * @return false when it did not draw
     */
    public static boolean draw(BlockState state, BlockPos home, PoseStack pose,
            LookPass pass, float moved, float turned) {
        return draw(state, home, pose, pass, moved, turned, null);
    }

    /**
     * Draw a captured copy that may belong to a {@link LookGroup}; everything
     * else is the one-state overload's.
     *
     * @param group the group the copy belongs to, or null
     */
    public static boolean draw(BlockState state, BlockPos home, PoseStack pose,
            LookPass pass, float moved, float turned,
            LookGroup group) {
        ClientLevel level = Minecraft.getInstance().level;
        // Any missing argument or an unloaded level means no draw and a false result.
        if (state == null || home == null || pose == null || pass == null || level == null) return false;
        // Only states that pass both checks on isAir and getRenderShape reach the vanilla
        // block renderer in Engine; all others return false.
        if (state.isAir() || state.getRenderShape() != RenderShape.MODEL) return false;

        // Non-shadow draws are skipped while Iris is in its shadow pass.
        if (!pass.shadow && Iris.shadowPass()) return true;

        // Moved and turned count by their size, so a block moving or turning the negative way
        // draws all sides too.
        Copy copy = new Copy(level, state, home.immutable(), Math.abs(moved), Math.abs(turned),
                pass.shadow, group);
        // Shadow draws are neither journaled nor counted, so the exact and fallback tallies count
        // each main draw once.
        if (!pass.shadow) {
            // Remember the copy in the journal and count its exactness tier.
            Journal.mark(copy);
            Exactness.note(state);
        }
        return Engine.draw(copy, pose, pass);
    }

    /**
     * Ghost the block at {@code at}; see {@link Ghost#add}.
     */
    public static boolean ghost(BlockPos at) {
        // Ghost.add ignores its arguments and returns false, so this always returns false and a
        // null level makes no difference.
        return Ghost.add(Minecraft.getInstance().level, at);
    }

    /** Release a ghost set by {@link #ghost}. */
    public static void unghost(BlockPos at) { Ghost.remove(Minecraft.getInstance().level, at); }

    /** True while a ghost sits at {@code at}. */
    public static boolean ghosted(BlockPos at) { return Ghost.ghosted(at); }

    /** Whether a shader pack is active. */
    public static boolean shaderPack() { return Iris.shaders(); }

    /** Public spelling of {@link Iris#separateAo}. */
    public static boolean separateAo() { return Iris.separateAo(); }

    /** Whether the game's own mesh shows at {@code at}, per {@link Journal#shows}. */
    public static boolean meshShows(BlockPos at) {
        // A null position reports false.
        return at != null && Journal.shows(at);
    }
}
