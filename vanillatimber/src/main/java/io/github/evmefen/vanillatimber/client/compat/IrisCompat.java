package io.github.evmefen.vanillatimber.client.compat;

import com.mojang.blaze3d.vertex.VertexConsumer;

import io.github.evmefen.vanillatimber.client.TimberClient;

import it.unimi.dsi.fastutil.objects.Object2IntMap;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;

import net.minecraft.world.level.block.state.BlockState;

/**
 * The Iris shader mod, found by reflection. Without Iris, or with one whose names do not match, everything here
 * answers "absent": not active, no buffer takes block ids.
 */
public final class IrisCompat {
    private static final String ROOT = "net.irisshaders.iris.";

    private static boolean tried, found;
    private static MethodHandle inUse, stateIds, beginBlock, endBlock;
    private static Class<?> sensitive;
    /** Whether a shader pack is in use, as the last {@link #frame} found it. */
    private static boolean active;

    private IrisCompat() {}

    private static boolean ready() {
        if (tried) return found;
        tried = true;
        try {
            ClassLoader cl = IrisCompat.class.getClassLoader();
            MethodHandles.Lookup l = MethodHandles.publicLookup();
            Class<?> api = Class.forName(ROOT + "api.v0.IrisApi", false, cl);
            inUse = l.findVirtual(api, "isShaderPackInUse", MethodType.methodType(boolean.class))
                    .bindTo(api.getMethod("getInstance").invoke(null));
            Class<?> settings = Class.forName(ROOT + "shaderpack.materialmap.WorldRenderingSettings", false, cl);
            stateIds = l.findVirtual(settings, "getBlockStateIds", MethodType.methodType(Object2IntMap.class))
                    .bindTo(settings.getField("INSTANCE").get(null));
            sensitive = Class.forName(ROOT + "vertices.BlockSensitiveBufferBuilder", false, cl);
            beginBlock = l.findVirtual(sensitive, "beginBlock", MethodType.methodType(void.class,
                    int.class, byte.class, byte.class, int.class, int.class, int.class));
            endBlock = l.findVirtual(sensitive, "endBlock", MethodType.methodType(void.class));
            found = true;
        } catch (ClassNotFoundException e) {
            found = false; // no Iris
        } catch (Throwable t) {
            found = false;
            TimberClient.LOG.warn("Timber: this Iris does not match, falls draw as without shaders ({})", t.toString());
        }
        return found;
    }

    /** Whether a shader pack is in use. */
    public static boolean active() {
        if (!tried) frame();
        return active;
    }

    /** Asks Iris again; once a frame. */
    public static void frame() {
        try {
            active = ready() && (boolean) inUse.invoke();
        } catch (Throwable t) {
            active = false;
        }
    }

    /** Whether the consumer is Iris's block-aware buffer, while a pack is in use. */
    public static boolean applies(VertexConsumer vc) {
        return active() && sensitive.isInstance(vc);
    }

    /** The pack's block ids by state. */
    @SuppressWarnings("unchecked")
    public static Object2IntMap<BlockState> ids() {
        try {
            return (Object2IntMap<BlockState>) stateIds.invoke();
        } catch (Throwable t) {
            throw new IllegalStateException(t);
        }
    }

    /** Tags the vertices written next with the block id, its light emission and its cell. */
    public static void begin(VertexConsumer vc, int blockId, int lightEmission, int x, int y, int z) {
        try {
            beginBlock.invoke(vc, blockId, (byte) 0, (byte) lightEmission, x, y, z);
        } catch (Throwable t) {
            throw new IllegalStateException(t);
        }
    }

    public static void end(VertexConsumer vc) {
        try {
            endBlock.invoke(vc);
        } catch (Throwable t) {
            throw new IllegalStateException(t);
        }
    }
}
