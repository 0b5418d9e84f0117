/*
 * Creates block display entities that stand in for falling blocks, tags them so ours() can pick
 * them out later, and sets their light and motion. spawn applies the tag, position, block state,
 * teleport duration, view range and first transform, then adds the entity to the level. Afterwards
 * pose replaces the transform with an interpolated one, and light pins brightness, typically from
 * a value chosen by lightAt.
 */
package io.github.evmefen.vanillatimber.server;

import io.github.evmefen.vanillatimber.core.LegacyLight;
import io.github.evmefen.vanillatimber.mixin.BlockDisplayAccess;
import io.github.evmefen.vanillatimber.mixin.DisplayAccess;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.server.level.ServerLevel;
import com.mojang.math.Transformation;
import net.minecraft.util.Brightness;
import net.minecraft.world.entity.Display;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Block display entities that show falling blocks, tagged so they can be recognised as ours.
 */
public final class Displays {

    /** Entity tag on our display entities. */
    public static final String TAG = "vanilla_timber.fall";

    private Displays() {
    }

    /**
     * Both checks are needed: a block display without the tag is not treated as ours.
     */
    public static boolean ours(Entity e) {
        return e instanceof Display.BlockDisplay && e.getTags().contains(TAG);
    }

    static Display.BlockDisplay spawn(ServerLevel level, BlockState state,
            double x, double y, double z, float yaw, float pitch, Transformation transform) {
        var display = new Display.BlockDisplay(EntityType.BLOCK_DISPLAY, level);
        // Everything is set before addFreshEntity, so the entity already carries the tag and
        // starting state when it joins the level.
        display.addTag(TAG);
        display.moveTo(x, y, z, yaw, pitch);
        ((BlockDisplayAccess) display).timber$setBlockState(state);
        var access = (DisplayAccess) display;
        access.timber$setTeleportDuration(1);
        access.timber$setViewRange(1.5f);
        access.timber$setTransformation(transform);
        level.addFreshEntity(display);
        return display;
    }

    /**
     * Packed light for a display at {@code cell}: the cell's own light, or, when the block there is
     * solid, the brightest block and sky light among its six neighbours.
     */
    public static int lightAt(BlockAndTintGetter level, BlockPos cell) {
        // A non-solid cell uses its own light and skips the neighbour scan.
        if (!level.getBlockState(cell).isSolidRender(level, cell)) {
            return LegacyLight.getLightCoords(level, cell);
        }
        // One mutable position is reused for all six neighbours rather than allocating a new
        // BlockPos each time.
        var neighbour = new BlockPos.MutableBlockPos();
        int block = 0;
        int sky = 0;
        for (var direction : Direction.values()) {
            neighbour.setWithOffset(cell, direction);
            int packed = LegacyLight.getLightCoords(level, neighbour);
            // Block and sky maxima are tracked separately, so they can come from different
            // neighbours: one at block 12, sky 0 and another at block 3, sky 15 pack as block 12,
            // sky 15.
            block = Math.max(block, LegacyLight.block(packed));
            sky = Math.max(sky, LegacyLight.sky(packed));
        }
        return LegacyLight.pack(block, sky);
    }

    /** Pin a display's block and sky light. */
    static void light(Display d, int block, int sky) {
        ((DisplayAccess) d).timber$setBrightnessOverride(new Brightness(block, sky));
    }

    static void pose(Display d, Transformation pose, int ticks) {
        DisplayAccess access = (DisplayAccess) d;
        access.timber$setTransformation(pose);
        access.timber$setInterpolationDuration(ticks);
        // A delay of zero starts blending toward the new pose straight away, over the given number
        // of ticks.
        access.timber$setInterpolationDelay(0);
    }

    /**
     * Doubles are narrowed to float, and the arguments follow the Transformation order:
     * translation, left rotation, scale, right rotation.
     */
    static Transformation of(double x, double y, double z, Quaternionf left,
            double sx, double sy, double sz, Quaternionf right) {
        return new Transformation(new Vector3f((float) x, (float) y, (float) z), left,
                new Vector3f((float) sx, (float) sy, (float) sz), right);
    }
}
