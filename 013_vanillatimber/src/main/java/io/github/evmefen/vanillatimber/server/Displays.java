package io.github.evmefen.vanillatimber.server;

import io.github.evmefen.vanillatimber.core.LegacyLight;
import io.github.evmefen.vanillatimber.mixin.BlockDisplayAccess;
import io.github.evmefen.vanillatimber.mixin.DisplayAccess;

import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1920;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_4590;
import net.minecraft.class_8104;
import net.minecraft.class_8113;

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

    public static boolean ours(class_1297 e) {
        // Both the type and the tag must match. A block display without the tag is never ours.
        return e instanceof class_8113.class_8115 && e.method_5752().contains(TAG);
    }

    static class_8113.class_8115 spawn(class_3218 level, class_2680 state,
            double x, double y, double z, float yaw, float pitch, class_4590 transform) {
        var display = new class_8113.class_8115(class_1299.field_42460, level);
        // The tag and all fields are set before the entity is added to the level, so ours() holds
        // from the moment it exists.
        display.method_5780(TAG);
        display.method_5808(x, y, z, yaw, pitch);
        ((BlockDisplayAccess) display).timber$setBlockState(state);
        var access = (DisplayAccess) display;
        access.timber$setTeleportDuration(1);
        access.timber$setViewRange(1.5f);
        access.timber$setTransformation(transform);
        level.method_8649(display);
        return display;
    }

    /**
     * Packed light for a display at {@code cell}: the cell's own light, or, when the block there is
     * solid, the brightest block and sky light among its six neighbours.
     */
    public static int lightAt(class_1920 level, class_2338 cell) {
        // Only a solid cell borrows light from its neighbours. Any other cell reports its own
        // light unchanged.
        if (!level.method_8320(cell).method_26216(level, cell)) {
            return LegacyLight.getLightCoords(level, cell);
        }
        // One mutable position is reused for all six directions.
        var neighbour = new class_2338.class_2339();
        int block = 0;
        int sky = 0;
        for (var direction : class_2350.values()) {
            neighbour.method_25505(cell, direction);
            int packed = LegacyLight.getLightCoords(level, neighbour);
            // Block and sky light are maxed separately, so the result can mix neighbours. Block 12
            // from below and sky 15 from above give pack(12, 15).
            block = Math.max(block, LegacyLight.block(packed));
            sky = Math.max(sky, LegacyLight.sky(packed));
        }
        return LegacyLight.pack(block, sky);
    }

    /** Pin a display's block and sky light. */
    static void light(class_8113 d, int block, int sky) {
        ((DisplayAccess) d).timber$setBrightnessOverride(new class_8104(block, sky));
    }

    static void pose(class_8113 d, class_4590 pose, int ticks) {
        DisplayAccess access = (DisplayAccess) d;
        access.timber$setTransformation(pose);
        access.timber$setInterpolationDuration(ticks);
        // A zero delay starts the new pose at once, spread over ticks.
        access.timber$setInterpolationDelay(0);
    }

    static class_4590 of(double x, double y, double z, Quaternionf left,
            double sx, double sy, double sz, Quaternionf right) {
        // The doubles are narrowed to float. The order is translation, left rotation, scale, right
        // rotation.
        return new class_4590(new Vector3f((float) x, (float) y, (float) z), left,
                new Vector3f((float) sx, (float) sy, (float) sz), right);
    }
}
