package io.github.evmefen.harvestsweep.client.compat;

import com.mojang.blaze3d.vertex.VertexConsumer;

import io.github.evmefen.harvestsweep.HarvestSweep;

import it.unimi.dsi.fastutil.objects.Object2IntMap;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Optional Iris support, resolved by reflection once against whichever Iris is loaded. Absent (or of another
 * shape), shaders are off and nothing is tagged.
 */
public final class Iris {
    private static boolean tried;
    private static MethodHandle inUse, stateIds, separateAo, beginBlock, endBlock;
    /** Iris's block-sensitive buffer type; null while Iris is absent. */
    private static Class<?> sensitive;
    /** The block the next {@link #tag} gives its buffer. */
    private static BlockState state;
    private static BlockPos pos;

    private Iris() {}

    private static boolean present() {
        if (tried) return sensitive != null;
        tried = true;
        try {
            MethodHandles.Lookup l = MethodHandles.publicLookup();
            Class<?> api = Class.forName("net.irisshaders.iris.api.v0.IrisApi");
            inUse = l.findVirtual(api, "isShaderPackInUse", MethodType.methodType(boolean.class))
                    .bindTo(api.getMethod("getInstance").invoke(null));
            Class<?> settings = Class.forName("net.irisshaders.iris.shaderpack.materialmap.WorldRenderingSettings");
            Object instance = settings.getField("INSTANCE").get(null);
            stateIds = l.findVirtual(settings, "getBlockStateIds", MethodType.methodType(Object2IntMap.class)).bindTo(instance);
            separateAo = l.findVirtual(settings, "shouldUseSeparateAo", MethodType.methodType(boolean.class)).bindTo(instance);
            Class<?> buffer = Class.forName("net.irisshaders.iris.vertices.BlockSensitiveBufferBuilder");
            beginBlock = l.findVirtual(buffer, "beginBlock", MethodType.methodType(void.class, int.class, byte.class, byte.class,
                    int.class, int.class, int.class));
            endBlock = l.findVirtual(buffer, "endBlock", MethodType.methodType(void.class));
            sensitive = buffer;
        } catch (ClassNotFoundException e) {
            HarvestSweep.LOG.debug("Iris absent");
        } catch (Throwable t) {
            HarvestSweep.LOG.warn("Iris of another shape, stalks drawn without shader ids: {}", t.toString());
        }
        return sensitive != null;
    }

    /** A shader pack is in use. */
    public static boolean shaders() {
        try {
            return present() && (boolean) inUse.invoke();
        } catch (Throwable t) {
            return false;
        }
    }

    /** The block the next {@link #tag} marks its vertices with; (null, null) for none. */
    public static void tagging(BlockState state, BlockPos pos) {
        Iris.state = state;
        Iris.pos = pos;
    }

    /**
     * Under shaders, opens the block on Iris's buffer: the pack's id for the state, its emission and its cell in
     * the section. The buffer comes back wrapped to move the shade into alpha when the pack wants separate AO.
     */
    @SuppressWarnings("unchecked")
    public static VertexConsumer tag(VertexConsumer raw) {
        if (state == null || !shaders() || !sensitive.isInstance(raw)) return raw;
        try {
            int id = ((Object2IntMap<BlockState>) stateIds.invoke()).getOrDefault(state, -1);
            if (id < 0) return raw;
            beginBlock.invoke(raw, id, (byte) 0, (byte) state.getLightEmission(), pos.getX() & 15, pos.getY() & 15, pos.getZ() & 15);
            return (boolean) separateAo.invoke() ? new AoBuffer(raw) : raw;
        } catch (Throwable t) {
            return raw;
        }
    }

    /** Closes the block on Iris's buffer. */
    public static void untag(VertexConsumer raw) {
        if (!shaders() || !sensitive.isInstance(raw)) return;
        try {
            endBlock.invoke(raw);
        } catch (Throwable ignored) {
            // an Iris that can't close the block leaves it open until the next one opens
        }
    }
}
