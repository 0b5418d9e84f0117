package io.github.evmefen.blocklook.compat;

import io.github.evmefen.blocklook.BlockLook;
import io.github.evmefen.blocklook.Copy;

import java.io.InputStream;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import com.mojang.blaze3d.vertex.VertexConsumer;

/**
 * Optional Iris support. Every call resolves by reflection against whichever Iris is present at runtime, and an
 * absent or incompatible Iris turns the feature off instead of failing: no id tagging under shaders, the rest
 * untouched.
 */
public final class Iris {
    /** Package roots tried, in order, for Iris classes. */
    private static final String[] ROOTS = {"net.irisshaders.iris", "net.coderbot.iris"};

    private Iris() {}

    private static Class<?> cls(String tail) throws ClassNotFoundException {
        ClassNotFoundException last = null;
        for (String root : ROOTS) {
            try {
                // Loaded without initializing, so probing doesn't run Iris's static setup. When no
                // root has the class, the last miss is rethrown.
                return Class.forName(root + "." + tail, false, Iris.class.getClassLoader());
            } catch (ClassNotFoundException e) {
                last = e;
            }
        }
        throw last;
    }


    private static boolean presentTried, present;
    private static MethodHandle inUse;
    private static MethodHandle stateIds, idOf;
    private static MethodHandle beginBlock, endBlock, separateAo;
    private static MethodHandle setPhase, notifyPhase;
    private static Class<?> sensitive, phases;
    private static boolean shortIds;
    private static boolean tried, failed;

    public static boolean present() {
        if (!presentTried) {
            // Checked once; the answer is kept for the rest of the run.
            presentTried = true;
            try {
                cls("Iris");
                present = true;
            } catch (ClassNotFoundException e) {
                present = false;
            }
        }
        return present;
    }

    /** Resolve every handle once, against the Iris actually loaded. Any required miss marks the whole feature dead. */
    private static boolean ready() {
        if (!present() || failed) return false;
        if (tried) return true;
        // Set before resolving, so a failed resolve isn't retried on every call.
        tried = true;
        try {
            MethodHandles.Lookup l = MethodHandles.publicLookup();

            // In-use probe: the quick static where the Iris version ships it, else the IrisApi route.
            try {
                // Iris versions expose the in-use check differently; the fallback binds the
                // IrisApi instance once.
                inUse = l.findStatic(cls("Iris"), "isPackInUseQuick", MethodType.methodType(boolean.class));
            } catch (NoSuchMethodException e) {
                Class<?> api = cls("api.v0.IrisApi");
                inUse = l.findVirtual(api, "isShaderPackInUse", MethodType.methodType(boolean.class))
                        .bindTo(api.getMethod("getInstance").invoke(null));
            }


            Class<?> settings = cls("shaderpack.materialmap.WorldRenderingSettings");
            // The settings instance is read once and bound into the handles.
            Object instance = settings.getField("INSTANCE").get(null);
            stateIds = l.findVirtual(settings, "getBlockStateIds", MethodType.methodType(Class.forName("it.unimi.dsi.fastutil.objects.Object2IntMap"))).bindTo(instance);
            // tag() calls this with a default of -1, so -1 means the state has no id in the pack's
            // map.
            idOf = l.findVirtual(Class.forName("it.unimi.dsi.fastutil.objects.Object2IntFunction"), "getOrDefault", MethodType.methodType(int.class, Object.class, int.class));
            try {
                // Optional: when it's missing, separateAo() is always false.
                separateAo = l.findVirtual(settings, "shouldUseSeparateAo", MethodType.methodType(boolean.class)).bindTo(instance);
            } catch (NoSuchMethodException e) { separateAo = null; }


            sensitive = cls("vertices.BlockSensitiveBufferBuilder");
            try {
                // Int ids first, else the short-id signature.
                beginBlock = l.findVirtual(sensitive, "beginBlock",
                    MethodType.methodType(void.class, int.class, byte.class, byte.class, int.class, int.class, int.class));
            } catch (NoSuchMethodException e) {
                beginBlock = l.findVirtual(sensitive, "beginBlock",
                    MethodType.methodType(void.class, short.class, short.class, int.class, int.class, int.class));
                // Records which signature matched so tag() passes arguments in that shape.
                shortIds = true;
            }
            // endBlock is optional; without it a tagged buffer is never untagged.
            try {
                endBlock = l.findVirtual(sensitive, "endBlock", MethodType.methodType(void.class));
            } catch (NoSuchMethodException e) {
                endBlock = null;
            }
        } catch (Throwable t) {
            // Every Throwable is caught, including ones thrown by invoke, so any mismatch turns
            // off the whole matching path for the run.
            failed = true;
            BlockLook.LOG.warn("BlockLook: can't match this Iris version, copies keep the entity look under a shader pack ({})",
                t.toString());
        }
        return !failed;
    }

    /** Whether the matching path is alive at all, shaders or not. */
    public static boolean matched() {
        return ready();
    }

    public static boolean shaders() {
        if (!ready()) return false;
        try {
            return (boolean) inUse.invoke();
        } catch (Throwable t) {
            failed = true; // an Iris that stopped being answerable must not be asked again every frame
            return false;
        }
    }

    /**
     * Whether a shader pack is currently rendering the shadow map, asked through IrisApi. False when it can't be
     * asked.
     */
    private static MethodHandle shadowPass;
    private static Object api;
    private static boolean shadowTried;
    public static boolean shadowPass() {
        if (!present()) return false;
        if (!shadowTried) {
            // Resolved apart from ready(), only under the net.irisshaders root, and tried once. A
            // miss leaves shadowPass() false for the run.
            shadowTried = true;
            try {
                Class<?> irisApi = Class.forName("net.irisshaders.iris.api.v0.IrisApi");
                api = irisApi.getMethod("getInstance").invoke(null);
                shadowPass = MethodHandles.publicLookup().findVirtual(irisApi, "isRenderingShadowPass",
                    MethodType.methodType(boolean.class));
            } catch (Throwable t) { shadowPass = null; }
        }
        if (shadowPass == null) return false;
        try {
            return (boolean) shadowPass.invoke(api);
        } catch (Throwable t) {
            return false;
        }
    }

    public static boolean separateAo() {
        if (!shaders() || separateAo == null) return false;
        try {
            return (boolean) separateAo.invoke();
        } catch (Throwable t) {
            // A failure turns separate AO off for the rest of the run.
            separateAo = null;
            return false;
        }
    }

    /** Debug-only (-Dprofet_blocklook.debug=true): report each copied block's Iris id once, to diagnose shaders. */
    private static final boolean DEBUG = Boolean.getBoolean("profet_blocklook.debug");
    /**
     * Holds each state already reported, so debug logging writes one line per distinct state.
     */
    private static final Set<Object> SEEN = ConcurrentHashMap.newKeySet();

    /** {@link #tag(VertexConsumer, Copy, boolean)} for terrain geometry. */
    public static VertexConsumer tag(VertexConsumer inner, Copy c) {
        return tag(inner, c, true);
    }

    /**
     * Give the copy's buffer its block's Iris id when a shader pack is in use and the buffer takes ids, then wrap
     * it. Separate AO applies to terrain only. The last wrap is reused while the same buffer comes back.
     */
    public static VertexConsumer tag(VertexConsumer inner, Copy c, boolean terrain) {
        // Same buffer as last time: hand back the earlier wrap without tagging again.
        if (inner == c.lastRaw) {
            return c.lastWrapped;
        }
        boolean ao = false;
        // shaders() is checked first because sensitive is set only once ready() has succeeded.
        if (shaders() && !failed && sensitive.isInstance(inner)) {
            try {
                Object table = stateIds.invoke();
                int id = table == null ? -1 : (int) idOf.invoke(table, c.state, -1);
                if (DEBUG && SEEN.add(c.state))
                    BlockLook.LOG.info("BlockLook debug: {} -> iris id {} (map {}), separateAo {}, buffer {}", c.state, id, table == null ? "null" : table.getClass().getSimpleName() + "#" + System.identityHashCode(table), separateAo(), inner.getClass().getSimpleName());
                if (id >= 0) {
                    // Low four bits of each home coordinate, 0..15: x = 35 gives 3, x = -3 gives
                    // 13.
                    int x = c.home.getX() & 15,
                        y = c.home.getY() & 15,
                        z = c.home.getZ() & 15;
                    if (shortIds) beginBlock.invoke(inner, (short) id, (short) -1, x, y, z);
                    else beginBlock.invoke(inner, id, (byte) 0, (byte) c.state.getLightEmission(), x, y, z);
                    c.tagged(inner);
                    // Separate AO is decided only for a buffer that was just tagged and is
                    // terrain.
                    ao = terrain && separateAo();
                }
            } catch (Throwable t) {
                // Any failure here also stops shaders(), since ready() then returns false.
                failed = true;
                BlockLook.LOG.warn("BlockLook: can't give copies their shader-pack id ({})", t.toString());
            }
        }
        VertexConsumer out = c.wrap(inner, ao);
        // Kept even when nothing was tagged, so the same buffer skips these checks next time.
        c.lastRaw = inner;
        c.lastWrapped = out;
        return out;
    }

    /**
     * End the Iris block tag on this buffer, where the loaded Iris supports it.
     */
    public static void untag(VertexConsumer inner) {
        // endBlock is set only after ready() resolved sensitive, so the instance check has a class
        // to test.
        if (endBlock != null && !failed && sensitive.isInstance(inner)) {
            // A failing endBlock is dropped, and later calls do nothing.
            try { endBlock.invoke(inner); } catch (Throwable t) { endBlock = null; }
        }
    }

    /**
     * Tell Iris which terrain phase is being drawn (one of its WorldRenderingPhase names, or null to clear it).
     * Resolved by name, so a failure only turns this feature off.
     */
    private static boolean phaseTried;
    private static Boolean idAsFloat;

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void phase(String name) {
        if (!shaders()) return;
        try {
            if (!phaseTried) {
                // Resolved on the first call made while a shader pack is in use. A failed resolve
                // leaves setPhase null, so phases stay off for good.
                phaseTried = true;
                phases = cls("pipeline.WorldRenderingPhase");
                Class<?> programs = cls("layer.GbufferPrograms");
                setPhase = MethodHandles.publicLookup().findStatic(programs, "setOverridePhase", MethodType.methodType(void.class, phases));
                notifyPhase = MethodHandles.publicLookup().findStatic(programs, "runPhaseChangeNotifier", MethodType.methodType(void.class));
            }
            if (setPhase == null) return;
            // null clears the override. An unknown name throws from Enum.valueOf, which also turns
            // phases off.
            setPhase.invoke(name == null ? null : Enum.valueOf((Class) phases, name));
            // Iris is notified after every change, clearing included.
            notifyPhase.invoke();
        } catch (Throwable t) {
            setPhase = null; // give up on phases after a failure
            BlockLook.LOG.warn("BlockLook: can't set Iris's rendering phase ({})", t.toString());
        }
    }

    /**
     * Whether this Iris feeds the block id as a float, judged by mc_Entity missing from the class bytes of its
     * VanillaTransformer. Checked once; false when Iris is absent or the check fails.
     */
    public static boolean feedsBlockIdAsFloat() {
        if (idAsFloat == null) {
            // Set to false before checking, so a failed check is final and never retried.
            idAsFloat = false;
            if (!present()) return idAsFloat;
            try {
                // Only the net.irisshaders root is tried here.
                Class<?> vt = Class.forName("net.irisshaders.iris.pipeline.transform.transformer"
                        + ".VanillaTransformer", false, Iris.class.getClassLoader());
                try (InputStream in = vt.getResourceAsStream("VanillaTransformer.class")) {
                    // Latin-1 maps every byte to one char, so the class bytes can be searched as text.
                    idAsFloat = in != null && !new String(in.readAllBytes(),
                            StandardCharsets.ISO_8859_1).contains("mc_Entity");
                }
            } catch (Throwable t) {
                BlockLook.LOG.warn("BlockLook: can't check how this Iris version feeds block ids ({})", t.toString());
            }
        }
        return idAsFloat;
    }
}
