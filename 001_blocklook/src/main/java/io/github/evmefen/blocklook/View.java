package io.github.evmefen.blocklook;

import net.minecraft.class_1920;
import net.minecraft.class_1944;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2586;
import net.minecraft.class_2680;
import net.minecraft.class_3568;
import net.minecraft.class_3610;
import net.minecraft.class_6539;

/**
 * A block view over one copy's captured states. Light comes from the copy; shading, colors and height bounds
 * delegate to the real level.
 */
public final class View implements class_1920, LookView {
    private final Copy copy;

    View(Copy copy) {
        this.copy = copy;
    }

    @Override
    public Copy lookCopy() {
        return copy;
    }

    public class_2680 method_8320(class_2338 p) {
        // Block states come from the copy's captured states, and fluid states derive from them.
        return copy.stateAt(p);
    }

    public class_3610 method_8316(class_2338 p) {
        return copy.stateAt(p).method_26227();
    }

    public class_2586 method_8321(class_2338 p) {
        // The view holds no block entities; this always returns null.
        return null;
    }

    public float method_24852(class_2350 face, boolean shaded) {
        // Face shading uses the real level's values.
        return copy.level.method_24852(face, shaded);
    }

    public class_3568 method_22336() {
        return copy.level.method_22336();
    }

    public int method_23752(class_2338 p, class_6539 type) {
        return copy.level.method_23752(p, type);
    }

    public int method_8314(class_1944 type, class_2338 p) {
        // Light comes from the copy, not the real level.
        return copy.brightness(type, p);
    }

    public int method_22335(class_2338 p, int ambient) {
        return copy.rawBrightness(p, ambient);
    }

    public int method_31605() {
        // Height bounds are the real level's.
        return copy.level.method_31605();
    }

    public int method_31607() {
        return copy.level.method_31607();
    }
}
