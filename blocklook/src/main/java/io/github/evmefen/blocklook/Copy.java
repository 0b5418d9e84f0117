package io.github.evmefen.blocklook;

import io.github.evmefen.blocklook.compat.Iris;

import it.unimi.dsi.fastutil.longs.Long2IntOpenHashMap;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.client.Minecraft;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.multiplayer.ClientLevel;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * One draw of a captured block: the state, its home, how far it has moved or
 * turned and the camera of the pass it is drawn for. Vertex colour and light
 * are blended from their captured values toward the world by {@link #t}.
 */
public final class Copy {
    /**
     * 0xF000F0: 240 in the low and high 16 bits, which light() reads as block 15 and sky 15 (240 /
     * 16).
     */
    private static final int FULL_BRIGHT = 15728880;

    public final ClientLevel level;
    public final BlockState state;
    public final BlockPos home;
    /** How far the block has moved; 0 at rest. */
    public final float moved;

    /** How far the block has turned; 0 at rest like {@link #moved}. */
    public final float turned;

    /** 0..1 blend weight: smoothstep of the motion, scaled by the group's follow. */
    public final float t;
    /** Drawn for the shadow pass. */
    public final boolean shadow;
    /** Game time when the copy was made; used for {@link Journal} lookups. */
    public final long tick;
    /** Moved or turned, so all sides are drawn. */
    public final boolean allSides;

    /** Block centre after the pose, set by {@link Engine#draw}; NaN until then. */
    public final Vector3f centre = new Vector3f(Float.NaN, Float.NaN, Float.NaN);

    /** Camera position at construction; zero for shadow copies. */
    private final double camX, camY, camZ;

    /** Directional shade per face, filled only while in motion. */
    private final float[] face = new float[6];
    /** Block colour at home, -1 when unknown; resolved lazily by {@link #tint()}. */
    private int tint;
    private boolean tintKnown;
    /** Camera rotation mapping view-space vectors to world axes; null for shadow copies. */
    private final Quaternionf viewToWorld;

    /** Memoised per-cell light, see {@link #cellLight}. */
    private Long2IntOpenHashMap cells;
    /** Faces (1 << direction.ordinal()) covered by an occluding neighbour that
     *  is not a group member. */
    private int covered;
    /** Memoised {@link Open#light}; -1 until read. */
    private int open = -1;
    /** Reused position for the cell reads in {@link #cellLight}. */
    private BlockPos.MutableBlockPos scratch;

    /** Last raw consumer; cleared by {@link #untagAll}. */
    public VertexConsumer lastRaw;
    /** Last wrapped consumer; cleared by {@link #untagAll}. */
    public VertexConsumer lastWrapped;

    /** Consumers tagged for this copy, untagged by {@link #untagAll}. */
    private List<VertexConsumer> tagged;

    Copy(ClientLevel level, BlockState state, BlockPos home, float moved, float turned, boolean shadow) {
        this(level, state, home, moved, turned, shadow, null);
    }

    Copy(ClientLevel level, BlockState state, BlockPos home, float moved, float turned, boolean shadow, LookGroup group) {
        this.level = level;
        this.group = group;
        this.state = state;
        this.home = home;
        this.moved = moved;
        this.turned = turned;
        this.shadow = shadow;
        this.tick = level.getGameTime();
        // Same test as f > 0 below once moved and turned are non-negative.
        this.allSides = moved > 0 || turned > 0;
        // Motion amount clamped to 0..1; a turn of 90 counts as full motion.
        float f = Math.max(0f, Math.min(1f, Math.max(moved, turned / 90f)));
        // With no group the weight is 1, so t is the plain eased motion.
        float w = group == null ? 1f : Math.max(0f, Math.min(1f, group.follow));
        // Smoothstep: f = 0.5 gives 0.5, f = 0.25 gives 0.0625 * 2.5 = 0.15625.
        float e = f * f * (3f - 2f * f);
        this.t = e * w;
        Minecraft mc = Minecraft.getInstance();
        // The camera is sampled once per copy, so later camera moves this frame do not shift its
        // light lookups.
        if (!shadow) {
            Vec3 c = Cam.position(mc);
            this.camX = c.x;
            this.camY = c.y;
            this.camZ = c.z;
            this.viewToWorld = Cam.viewToWorld(mc);
        } else {
            this.camX = this.camY = this.camZ = 0;
            this.viewToWorld = null;
        }

        // Face shades, tint and covered faces are only needed while in motion.
        if (f > 0 && !shadow) {
            // Indexed by direction ordinal, the layout Shade.factor reads.
            for (Direction d : Direction.values()) face[d.ordinal()] = level.getShade(d, true);
            this.tint = tint0(mc);
            this.tintKnown = true;
            for (Direction d : Direction.values()) {
                // A face counts as covered only when its neighbour occludes and is not a group
                // member; bit order matches exposed().
                if (member(home.relative(d)) || !rawState(home.relative(d)).canOcclude()) continue;
                covered |= 1 << d.ordinal();
            }
        } else {
            // At rest tintKnown stays false: tint() resolves the tint on first use, but color()
            // reads this field and leaves colours as they are.
            this.tint = -1;
        }
    }

    public double camX() { return camX; }
    public double camY() { return camY; }
    public double camZ() { return camZ; }
    Quaternionf viewToWorld() { return viewToWorld; }
    /** A shadow twin of this copy: same block and motion, no camera. */
    Copy shadowOf() { return new Copy(level, state, home, moved, turned, true, group); }
    /** The copy-bound wrapper: see {@link LookBuffer}. */
    public VertexConsumer wrap(VertexConsumer vc, boolean ao) {
        return LookBuffer.wrap(vc, this, ao);
    }

    /** Remember a tagged consumer, once. */
    public void tagged(VertexConsumer vc) {
        if (tagged == null) tagged = new ArrayList<>(2);
        // Deduplicated so untagAll untags each consumer once.
        if (!tagged.contains(vc)) tagged.add(vc);
    }

    /** Untag every remembered consumer and forget the last raw/wrapped ones. */
    public void untagAll() {
        if (tagged != null) {
            for (VertexConsumer vc : tagged) Iris.untag(vc);
            tagged = null;
        }
        // Cleared after untagging, so no consumer reference outlives the draw.
        lastWrapped = lastRaw = null;
    }

    /** Neither moved nor turned. */
    public boolean atRest() { return !allSides; }
    /** At rest, or part of a group. */
    public boolean culls() { return !allSides || group != null; }

    /** The group this copy belongs to, or null. */
    public final LookGroup group;

    private boolean member(BlockPos p) { return group != null && group.member(p); }

    /** Whether this copy blends toward the world: some blend weight or a covered face, never for shadows. */
    boolean follows() { return (t > 0 || covered != 0) && !shadow; }

    private int tint0(Minecraft mc) {
        // Alpha is masked off, so a real tint lies in 0..0xFFFFFF and never equals the -1
        // sentinel.
        try { return mc.getBlockColors().getColor(state, level, home, 0) & 0xffffff; }
        catch (RuntimeException ignored) { return -1; } // no tint rather than a failed draw
    }

    /** A cell's state from the journal at this copy's tick, else the live level. */
    private BlockState rawState(BlockPos at) {
        // The journal comes first, so the copy sees a cell as it was at its own tick rather than
        // as it is now.
        BlockState old = Journal.state(at.asLong(), tick);
        return old != null ? old : level.getBlockState(at);
    }
    /** One of the six cells sharing a face with home. */
    private boolean faceNeighbour(BlockPos at) {
        return at.distManhattan(home) == 1;
    }

    /** The state seen around the copy at {@code at}: home is the copy's own
     *  state, then group states, journal marks (leaving cells read as air) and
     *  the level; while in motion, occluding face neighbours read as air. */
    BlockState stateAt(BlockPos at) {
        // Lookup order: own state, then group, then journal mark, then the live level.
        if (at.equals(home)) return state;
        if (group != null) {
            BlockState g = group.state(at);
            if (g != null) return g;
        }
        Journal.Mark m = Journal.mark(at.asLong(), tick);
        BlockState s;
        if (m != null) s = m.leaving() ? Blocks.AIR.defaultBlockState() : m.state();
        else s = rawState(at);
        // Group states return earlier, so a group member is never turned into air here.
        if (allSides && s.canOcclude() && faceNeighbour(at)) return Blocks.AIR.defaultBlockState();
        return s;
    }

    /** Group light where the group knows it, else the journal's. */
    private int baseLight(LightLayer layer, BlockPos at) {
        if (group != null) {
            int g = group.light(layer, at);
            // A negative value means the group has no light for this cell.
            if (g >= 0) return g;
        }
        return Journal.light(layer, at.asLong(), tick, level, at);
    }

    /** While in motion, an occluding face neighbour that is not a member reads
     *  the brightest of home and its six neighbours. */
    int brightness(LightLayer layer, BlockPos at) {
        // Reading the brightest nearby cell keeps a face pressed against the neighbour from taking
        // the light inside that solid block.
        if (allSides && faceNeighbour(at) && !member(at) && rawState(at).canOcclude()) {
            int best = baseLight(layer, home);
            for (Direction d : Direction.values()) best = Math.max(best, baseLight(layer, home.relative(d)));
            return best;
        }
        return baseLight(layer, at);
    }

    int rawBrightness(BlockPos at, int darkening) {
        // Example: block 3, sky 15 and darkening 11 give max(3, 4) = 4.
        return Math.max(brightness(LightLayer.BLOCK, at), brightness(LightLayer.SKY, at) - darkening);
    }

    private static boolean grey(int c) {
        int r = c >> 16 & 0xff;
        return r == (c >> 8 & 0xff) && r == (c & 0xff);
    }

    /** A grey colour becomes white with its grey level as alpha; others pass. */
    static int aoToAlpha(int c) {
        // Example: 0xFF808080 becomes 0x80FFFFFF; the original alpha is dropped.
        return grey(c) ? (c >> 16 & 0xff) << 24 | 0xffffff : c;
    }

    private int tint() {
        if (!tintKnown) {
            tintKnown = true;
            tint = tint0(Minecraft.getInstance());
        }
        return tint;
    }

    /** Grey colours go to alpha; a colour that is the block tint scaled by one
     *  factor becomes the tint with that factor in alpha; others pass. */
    int aoSplit(int c) {
        if (grey(c)) return aoToAlpha(c);
        int tn = tint();
        // Covers both the -1 sentinel and a black tint.
        if (tn <= 0) return c;
        int tr = tn >> 16 & 0xff, tg = tn >> 8 & 0xff, tb = tn & 0xff;
        int tmax = Math.max(tr, Math.max(tg, tb));
        int r = c >> 16 & 0xff, g = c >> 8 & 0xff, b = c & 0xff;
        if (tmax <= 0) return c;
        // Example: tint (64,192,32) and colour (32,96,16) give k = 0.5; every channel is within
        // 2.5, so an alpha of 255 becomes round(127.5) = 128 on the tint.
        float k = Math.max(r, Math.max(g, b)) / (float) tmax;
        if (!(k > 1.01f) && !(Math.abs(r - tr * k) > 2.5f) && !(Math.abs(g - tg * k) > 2.5f)
                && !(Math.abs(b - tb * k) > 2.5f)) {
            return Math.round(Math.min(1f, k) * (c >>> 24)) << 24 | tn & 0xffffff;
        }
        return c;
    }

    int fadeAlpha(int c) { return fadeAlpha(c, t); }

    /** Alpha eased toward opaque by {@code t}. */
    private static int fadeAlpha(int c, float t) {
        int a = c >>> 24;
        // Example: alpha 64 at t = 0.5 becomes round(64 + 191 * 0.5) = 160.
        return Math.round(a + (255 - a) * t) << 24 | c & 0xffffff;
    }

    /** Colour and light of one vertex, packed as colour in the high and light
     *  in the low 32 bits. Faces covered at home blend fully and take at least
     *  the open light. */
    long paint(boolean ao, boolean follow, float x, float y, float z, int color, int light, float nx, float ny,
            float nz) {
        // A covered face blends fully (weight 1) whatever the motion.
        boolean out = follow && exposed(nx, ny, nz);
        float tt = out ? 1f : t;
        int split = ao ? aoSplit(color) : color;
        // A colour that went to alpha is faded by alpha only, not reshaded.
        if (ao && (grey(color) || split != color)) {
            color = split;
            if (follow && tt > 0) color = fadeAlpha(color, tt);
        } else if (follow && tt > 0) {
            color = color(color, nx, ny, nz, tt);
        }
        if (follow && tt > 0) {
            light = light(x, y, z, light, tt);
            // Raises each channel to at least the open light.
            if (out) light = maxLight(light, open());
        }
        // Light is masked so its sign bit cannot spill into the colour half.
        return (long) color << 32 | light & 0xffffffffL;
    }

    /** Whether the normal's dominant world axis points at a covered face. */
    private boolean exposed(float nx, float ny, float nz) {
        if (covered == 0) return false;
        if (viewToWorld != null) {
            // Non-shadow normals are in view space; shadow copies use them as given.
            Vector3f w = viewToWorld.transform(nx, ny, nz, new Vector3f());
            nx = w.x; ny = w.y; nz = w.z;
        }
        float ax = Math.abs(nx), ay = Math.abs(ny), az = Math.abs(nz);
        // Ties go to X, then Y: (0.6, 0.6, 0) picks east or west.
        Direction d = ax >= ay && ax >= az ? nx > 0 ? Direction.EAST : Direction.WEST
                : ay >= az ? ny > 0 ? Direction.UP : Direction.DOWN
                : nz > 0 ? Direction.SOUTH : Direction.NORTH;
        return (covered & 1 << d.ordinal()) != 0;
    }

    /** Light of the open space around home, memoised. */
    private int open() {
        // A negative result is not memoised and is read again on the next call.
        if (open < 0) open = Open.light(level, home, tick);
        return open;
    }

    /** Max of two packed lights, per channel. */
    private static int maxLight(int a, int b) {
        // Example: 0x00F00030 and 0x00500080 give 0x00F00080.
        return Math.max(a & 0xffff, b & 0xffff) | Math.max(a >>> 16, b >>> 16) << 16;
    }

    int color(int argb, float nx, float ny, float nz) { return color(argb, nx, ny, nz, t); }

    /** Eases a vertex colour toward the world shade for its normal: grey values
     *  directly, tinted values by re-scaling the block tint. */
    private int color(int argb, float nx, float ny, float nz, float t) {
        if (viewToWorld != null) {
            Vector3f w = viewToWorld.transform(nx, ny, nz, new Vector3f());
            nx = w.x; ny = w.y; nz = w.z;
        }
        float shade = Shade.factor(nx, ny, nz, face);
        int r = argb >> 16 & 0xff, g = argb >> 8 & 0xff, b = argb & 0xff;
        if (r == g && g == b) {
            // Example: grey 128, shade 0.8 and t = 0.5 give round(0.651 * 255) = 166.
            float k = r / 255f;
            int v = Math.max(0, Math.min(255, Math.round((k + (shade - k) * t) * 255)));
            return argb & 0xFF000000 | v << 16 | v << 8 | v;
        }
        // Reads the field, not tint(), so a tint that was never resolved leaves the colour as it
        // is.
        if (tint < 0) return argb; // no known tint: leave the colour
        int tr = tint >> 16 & 0xff, tg = tint >> 8 & 0xff, tb = tint & 0xff;
        int tmax = Math.max(tr, Math.max(tg, tb));
        if (tmax <= 0) return argb;
        float k = Math.max(r, Math.max(g, b)) / (float) tmax;
        float k2 = k + (shade - k) * t;
        int nr = Math.min(255, Math.round(tr * k2));
        int ng = Math.min(255, Math.round(tg * k2));
        int nb = Math.min(255, Math.round(tb * k2));
        return argb & 0xFF000000 | nr << 16 | ng << 8 | nb;
    }

    /** Eases a packed vertex light from its captured value toward the world
     *  light at the vertex by {@link #t}; full bright stays as is. */
    int light(float x, float y, float z, int capture) { return light(x, y, z, capture, t); }

    private int light(float x, float y, float z, int capture, float t) {
        // Only an exact match passes through unchanged.
        if (capture == FULL_BRIGHT) return FULL_BRIGHT;

        // View-space offset to world axes.
        double wx = x, wy = y, wz = z;
        if (viewToWorld != null) {
            Vector3f w = viewToWorld.transform(x, y, z, new Vector3f());
            wx = w.x; wy = w.y; wz = w.z;
        }
        // Camera-relative offset to world position, shifted so cell centres sit on integers.
        wx += camX - 0.5; wy += camY - 0.5; wz += camZ - 0.5;

        // A group copy reads one light for the whole copy, see here().
        if (group != null) {
            int hereLight = here();
            if (hereLight < 0) return capture;
            float cb = hereLight & 0xf, cs = hereLight >> 4 & 0xf;
            // Captured light keeps block light in the low and sky light in the high 16 bits, in
            // 1/16 steps: 0x00F00050 means block 5, sky 15.
            float ob = (capture & 65535) / 16f, os = (capture >> 16 & 65535) / 16f;
            float blockBrightness = ob + (cb - ob) * t;
            float skyBrightness = os + (cs - os) * t;
            // Block light never falls below the value getLightEmission gives for the state.
            blockBrightness = Math.max(blockBrightness, state.getLightEmission());
            return Math.round(Math.min(15f, blockBrightness) * 16f) | Math.round(Math.min(15f, skyBrightness) * 16f) << 16;
        }

        // Trilinear blend of the 8 surrounding cells.
        int x0 = (int) Math.floor(wx), y0 = (int) Math.floor(wy), z0 = (int) Math.floor(wz);
        float fx = (float) (wx - x0), fy = (float) (wy - y0), fz = (float) (wz - z0);
        float sw = 0, bl = 0, sk = 0;
        for (int i = 0; i < 8; i++) {
            // Bits 0, 1 and 2 of i pick the x, y and z corner.
            int dx = i & 1, dy = i >> 1 & 1, dz = i >> 2 & 1;
            float w = (dx == 0 ? 1 - fx : fx) * (dy == 0 ? 1 - fy : fy) * (dz == 0 ? 1 - fz : fz);
            // A point on a cell plane gets weight 0 for the far corners and skips their lookups.
            if (w <= 0) continue;
            int cell = cellLight(x0 + dx, y0 + dy, z0 + dz);
            if (cell < 0) continue; // solid: contributes nothing
            sw += w;
            bl += w * (cell & 0xf);
            sk += w * (cell >> 4 & 0xf);
        }
        if (sw <= 0.0001f) return capture;          // fully buried: keep the captured light

        // Renormalised over open cells only, so occluding corners do not darken the result.
        bl /= sw; sk /= sw;
        float ob = (capture & 65535) / 16f, os = (capture >> 16 & 65535) / 16f;
        float blockBrightness = ob + (bl - ob) * t;
        float skyBrightness = os + (sk - os) * t;
        blockBrightness = Math.max(blockBrightness, state.getLightEmission());
        // Clamped to 15 so the result stays in the 4-bit light range.
        int bb = Math.round(Math.min(15f, blockBrightness) * 16f) & 65535;
        return bb | Math.round(Math.min(15f, skyBrightness) * 16f) << 16;
    }

    /** Light around the copy's centre (block | sky << 4), memoised per copy;
     *  -1 when the centre is unset or no open cell is found. */
    private int here = -2;
    private int here() {
        // -2 means not yet computed; -1 is a computed miss.
        if (here != -2) return here;
        // Set before searching, so a failed search is not repeated for this copy.
        here = -1;
        if (Float.isNaN(centre.x)) return here;
        // The centre is in pose space; it is rotated to world axes and then offset by the camera,
        // which is zero for shadow copies.
        Vector3f s = viewToWorld == null ? centre : viewToWorld.transform(centre, new Vector3f());
        int gx = (int) Math.floor(s.x + camX), gy = (int) Math.floor(s.y + camY), gz = (int) Math.floor(s.z + camZ);
        int b = -1, sk = -1;
        // Brightest open cell within distance 1; widen to 2 only if none is found.
        for (int r = 1; r <= 2 && sk < 0; r++)
            for (int dx = -r; dx <= r; dx++)
                for (int dy = -r; dy <= r; dy++)
                    for (int dz = -r; dz <= r; dz++) {
                        int c = cellLight(gx + dx, gy + dy, gz + dz);
                        if (c < 0) continue;
                        b = Math.max(b, c & 15);
                        sk = Math.max(sk, c >> 4 & 15);
                    }
        // b and sk are set together, so b is valid whenever sk is.
        if (sk >= 0) here = b | sk << 4;
        return here;
    }

    /** Light of one cell (block | sky << 4), -1 for occluding cells and cells
     *  a group member stands in; memoised in {@link #cells}. */
    private int cellLight(int x, int y, int z) {
        if (cells == null) {
            cells = new Long2IntOpenHashMap();
            // -2 marks an unread cell, apart from -1 for occluding ones.
            cells.defaultReturnValue(-2);
            scratch = new BlockPos.MutableBlockPos();
        }
        long key = BlockPos.asLong(x, y, z);
        // Checked before the cache, so stood cells are never stored.
        if (group != null && group.stood(key)) return -1;
        int v = cells.get(key);
        if (v != -2) return v;
        scratch.set(x, y, z);
        BlockState s = level.getBlockState(scratch);
        v = s.canOcclude() ? -1
                : level.getBrightness(LightLayer.BLOCK, scratch) | level.getBrightness(LightLayer.SKY, scratch) << 4;
        cells.put(key, v);
        return v;
    }
}
