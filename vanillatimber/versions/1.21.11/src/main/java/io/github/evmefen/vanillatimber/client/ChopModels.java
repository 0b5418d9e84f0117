package io.github.evmefen.vanillatimber.client;

import io.github.evmefen.vanillatimber.core.Cut;
import io.github.evmefen.vanillatimber.core.LegacyLight;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.builders.UVPair;
import net.minecraft.client.renderer.ItemBlockRenderTypes;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.block.model.BlockModelPart;
import net.minecraft.client.renderer.block.model.BlockStateModel;
import net.minecraft.client.renderer.chunk.ChunkSectionLayer;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.EmptyBlockAndTintGetter;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HugeMushroomBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraftforge.client.event.ModelEvent;
import net.minecraftforge.client.model.data.ModelData;
import net.minecraftforge.client.model.data.ModelProperty;

import org.joml.Vector3f;
import org.joml.Vector3fc;
import org.jspecify.annotations.Nullable;

/**
 * Wraps trunk block models so that chopped cells are drawn from the block's
 * own faces cropped to the cut, with the stripped log's faces where one exists,
 * and with the facing quads of whole neighbours closing any open side.
 */
public final class ChopModels {

    private static final Direction[] DIRS = Direction.values();

    private static final Map<BlockState, Skin> SKINS = new ConcurrentHashMap<>();
    /** The model set the skins were baked against, to notice a resource reload. */
    private static volatile Object skinsFor;

    private ChopModels() {}

    public static void register() {
        // Runs on every model bake, so a resource reload wraps the fresh trunk models again.
        // Non-trunk models are passed through unchanged.
        ModelEvent.ModifyBakingResult.BUS.addListener(event -> event.getResults().blockStateModels()
                .replaceAll((state, model) -> trunk(state) ? new Chopped(model) : model));
    }

    private static boolean trunk(BlockState state) {
        Block block = state.getBlock();
        if (block instanceof RotatedPillarBlock || block instanceof HugeMushroomBlock) {
            return true;
        }
        // other blocks count as trunks by their registry name
        String path = BuiltInRegistries.BLOCK.getKey(block).getPath();
        // Substring match anywhere in the registry path, in any namespace, for blocks that are
        // neither pillars nor huge mushrooms.
        return path.contains("log") || path.contains("wood") || path.contains("stem")
                || path.contains("hyphae") || path.contains("trunk");
    }

    private static Direction.Axis axisOf(BlockState state) {
        // Blocks without an AXIS property are treated as vertical.
        return state.getOptionalValue(BlockStateProperties.AXIS).orElse(Direction.Axis.Y);
    }

    /**
     * One quad per face direction: the stripped twin's where it has one, else
     * the block's own, with side faces wearing the cap's sprite.
     */
    private record Skin(BakedQuad[] faces) {}

    // ---- model access ----

    /**
     * An object the model manager replaces on a resource reload, used to notice
     * that the cached skins have gone stale.
     */
    private static Object modelSet() {
        // Compared by identity only. A reload replaces this object, so a different reference means
        // the cached skins belong to old models.
        return Minecraft.getInstance().getModelManager().getMissingBlockStateModel();
    }

    private static BlockStateModel model(BlockState state) {
        return Minecraft.getInstance().getBlockRenderer().getBlockModel(state);
    }

    /** The state with every directional boolean property switched on. */
    private static BlockState allFaces(BlockState state) {
        for (Property<?> property : state.getProperties()) {
            if (property instanceof BooleanProperty bool) {
                switch (property.getName()) {
                    case "north", "east", "south", "west", "up", "down" ->
                            state = state.setValue(bool, true);
                    default -> {}
                }
            }
        }
        return state;
    }

    /** The stripped twin in the same wood family, or null if there is none. */
    private static @Nullable BlockState stripped(BlockState state) {
        Identifier id = BuiltInRegistries.BLOCK.getKey(state.getBlock());
        // An already-stripped block has no twin, which avoids looking up "stripped_stripped_"
        // names.
        if (id.getPath().startsWith("stripped_")) return null;
        Block block = BuiltInRegistries.BLOCK
                .getOptional(id.withPath("stripped_" + id.getPath())).orElse(null);
        if (block == null) return null;

        BlockState out = block.defaultBlockState();
        // Carries properties such as the axis over so the twin's faces are oriented like the
        // block. Properties the twin lacks are skipped.
        for (Property<?> property : state.getProperties()) out = copy(state, out, property);
        return out;
    }

    private static <T extends Comparable<T>> BlockState copy(BlockState from, BlockState to, Property<T> p) {
        return to.hasProperty(p) ? to.setValue(p, from.getValue(p)) : to;
    }

    /** One quad per face direction, or null where the model has none. */
    private static BakedQuad[] faces(BlockState state) {
        List<BlockModelPart> parts = new ArrayList<>();
        // A fixed seed makes weighted or random models pick the same variant on every call.
        model(state).collectParts(RandomSource.create(42), parts);
        BakedQuad[] out = new BakedQuad[6];
        for (Direction d : DIRS) {
            for (BlockModelPart part : parts) {
                // The first part that has a quad for a direction wins, and later parts are not
                // consulted.
                if (out[d.ordinal()] != null) break;
                List<BakedQuad> list = part.getQuads(d);
                if (!list.isEmpty()) {
                    out[d.ordinal()] = list.getFirst();
                } else {
                    // a face with no cull side still places its quad in the null list
                    for (BakedQuad q : part.getQuads(null)) {
                        // No break here, so within one part the last unculled quad facing d is
                        // kept.
                        if (q.direction() == d) out[d.ordinal()] = q;
                    }
                }
            }
        }
        return out;
    }

    private static Skin skin(BlockState state) {
        Object set = modelSet();
        // Reference comparison against the last seen model set. On a change the whole cache is
        // dropped before new skins are built.
        if (skinsFor != set) {
            SKINS.clear();
            skinsFor = set;
        }
        // Each state's skin is built once per model set and then reused.
        return SKINS.computeIfAbsent(state, ChopModels::buildSkin);
    }

    private static Skin buildSkin(BlockState state) {
        Direction.Axis axis = axisOf(state);
        // Every directional flag is switched on so models that hide faces through boolean
        // properties still yield all six.
        BakedQuad[] own = faces(allFaces(state));
        BlockState strip = stripped(state);
        BakedQuad[] theirs = strip == null ? new BakedQuad[6] : faces(allFaces(strip));

        // the cap face along the log's axis, positive side first
        BakedQuad end = own[Direction.get(Direction.AxisDirection.POSITIVE, axis).ordinal()];
        // Falls back to the negative cap when the positive one is missing. If both are missing,
        // side faces keep their own sprite.
        if (end == null) end = own[Direction.get(Direction.AxisDirection.NEGATIVE, axis).ordinal()];

        BakedQuad[] out = new BakedQuad[6];
        for (Direction d : DIRS) {
            BakedQuad q = theirs[d.ordinal()];
            if (q == null) {
                q = own[d.ordinal()];
                // a side face with no stripped counterpart wears the cap's sprite
                if (q != null && end != null && d.getAxis() != axis) {
                    // Only side faces, meaning those off the log's axis, are respritten. Cap faces
                    // keep their own texture.
                    q = resprite(q, sprite(end));
                }
            }
            out[d.ordinal()] = q;
        }
        return new Skin(out);
    }

    // ---- quad surgery ----

    private static float u(BakedQuad q, int i) { return UVPair.unpackU(q.packedUV(i)); }
    private static float v(BakedQuad q, int i) { return UVPair.unpackV(q.packedUV(i)); }

    private static TextureAtlasSprite sprite(BakedQuad q) { return q.sprite(); }
    private static int tint(BakedQuad q) { return q.tintIndex(); }

    private static BakedQuad make(BakedQuad q, Vector3fc[] pos, long[] uv,
                                  TextureAtlasSprite sprite, int tint) {
        return new BakedQuad(pos[0], pos[1], pos[2], pos[3],
                uv[0], uv[1], uv[2], uv[3],
                tint, q.direction(), sprite, q.shade(), q.lightEmission());
    }

    /** The quad with its UVs remapped from its own sprite onto another. */
    private static BakedQuad resprite(BakedQuad q, TextureAtlasSprite sprite) {
        TextureAtlasSprite old = sprite(q);
        long[] uv = new long[4];
        for (int i = 0; i < 4; i++) {
            // Normalises the UV to 0..1 within the old sprite. For example, an old span of
            // 0.25..0.5 with u = 0.375 gives nu = 0.5, which maps to 0.625 on a new span of
            // 0.5..0.75.
            float nu = (u(q, i) - old.getU0()) / (old.getU1() - old.getU0());
            float nv = (v(q, i) - old.getV0()) / (old.getV1() - old.getV0());
            uv[i] = UVPair.pack(
                    sprite.getU0() + nu * (sprite.getU1() - sprite.getU0()),
                    sprite.getV0() + nv * (sprite.getV1() - sprite.getV0()));
        }
        // Positions, tint, shade and emission stay the same. Only the UVs and sprite change.
        return make(q, new Vector3fc[]{ q.position0(), q.position1(), q.position2(), q.position3() },
                uv, sprite, tint(q));
    }

    private static float coord(Vector3fc p, int axis) {
        return axis == 0 ? p.x() : axis == 1 ? p.y() : p.z();
    }

    /**
     * The face moved onto the cut box: each corner snaps to the box's bounds,
     * and its UV is interpolated from the quad's original edges.
     */
    static BakedQuad crop(BakedQuad q, int box) {
        Direction d = q.direction();
        // The axis ordinal is 0, 1 or 2 for X, Y or Z, matching the indices used by coord and by
        // Cut.lo/hi.
        int plane = d.getAxis().ordinal();
        Vector3fc p0 = q.position0(), p1 = q.position1(), p3 = q.position3();
        float[] e1 = { p1.x() - p0.x(), p1.y() - p0.y(), p1.z() - p0.z() };
        float[] e2 = { p3.x() - p0.x(), p3.y() - p0.y(), p3.z() - p0.z() };
        float l1 = e1[0] * e1[0] + e1[1] * e1[1] + e1[2] * e1[2];
        float l2 = e2[0] * e2[0] + e2[1] * e2[1] + e2[2] * e2[2];

        float u0 = u(q, 0), v0 = v(q, 0);
        float du1 = u(q, 1) - u0, dv1 = v(q, 1) - v0;
        float du2 = u(q, 3) - u0, dv2 = v(q, 3) - v0;

        Vector3f[] pos = new Vector3f[4];
        long[] uv = new long[4];
        for (int i = 0; i < 4; i++) {
            Vector3fc p = q.position(i);
            float[] corner = { p.x(), p.y(), p.z() };
            float[] clipped = new float[3];
            for (int axis = 0; axis < 3; axis++) {
                // Box bounds are divided by 16 to give block units. Bounds of 4..12 give lo = 0.25
                // and hi = 0.75.
                float lo = Cut.lo(box, axis) / 16f;
                float hi = Cut.hi(box, axis) / 16f;
                if (axis == plane) {
                    // the face's own plane of the cell
                    clipped[axis] = d.getAxisDirection() == Direction.AxisDirection.POSITIVE ? hi : lo;
                } else {
                    // A corner in the lower half of the block snaps to lo, otherwise to hi. This
                    // keeps the quad's winding and its corner-to-UV pairing.
                    clipped[axis] = corner[axis] < 0.5f ? lo : hi;
                }
            }
            float dx = clipped[0] - p0.x(), dy = clipped[1] - p0.y(), dz = clipped[2] - p0.z();
            // s and t are the clipped corner's fractions along edges p0→p1 and p0→p3. The UV is
            // then u0 + s·du1 + t·du2. A corner halfway along p0→p1 gives s = 0.5, t = 0.
            float s = (dx * e1[0] + dy * e1[1] + dz * e1[2]) / l1;
            float t = (dx * e2[0] + dy * e2[1] + dz * e2[2]) / l2;
            pos[i] = new Vector3f(clipped[0], clipped[1], clipped[2]);
            uv[i] = UVPair.pack(u0 + s * du1 + t * du2, v0 + s * dv1 + t * dv2);
        }
        return make(q, pos, uv, sprite(q), tint(q));
    }

    /** The quad shifted one block along the given direction, with its tint index dropped. */
    private static BakedQuad moved(BakedQuad q, Direction by) {
        Vector3f[] pos = new Vector3f[4];
        for (int i = 0; i < 4; i++) {
            // The neighbour's facing quad lies on its own boundary. Shifting it by d puts it on
            // this cell's side. For example, the DOWN face at y = 0 of the block above lands at y
            // = 1.
            pos[i] = new Vector3f(q.position(i)).add(by.getStepX(), by.getStepY(), by.getStepZ());
        }
        return make(q, pos, new long[]{
                q.packedUV0(), q.packedUV1(), q.packedUV2(), q.packedUV3(),
        }, sprite(q), -1);
    }

    private static int tintColor(BlockState state, BlockAndTintGetter level,
                                 net.minecraft.core.BlockPos pos, int tintIndex) {
        return Minecraft.getInstance().getBlockColors().getColor(state, level, pos, tintIndex);
    }

    // ---- cell assembly ----
    //
    // A chopped cell is drawn from its skin faces cropped to the cut box, plus
    // the facing quads of whole neighbours wherever the box leaves a side open.

    /**
     * The neighbour's quads facing this block, moved into it, unculled, with
     * their tint colour resolved up front.
     */
    private static List<Cell> closing(BlockAndTintGetter level,
                                      net.minecraft.core.BlockPos pos, Direction d) {
        net.minecraft.core.BlockPos np = pos.relative(d);
        BlockState n = level.getBlockState(np);
        List<BlockModelPart> parts = new ArrayList<>();
        model(n).collectParts(RandomSource.create(42), parts);
        List<Cell> out = new ArrayList<>();
        for (BlockModelPart part : parts) {
            for (BakedQuad q : part.getQuads(d.getOpposite())) {
                int tint = tint(q);
                // Untinted quads get opaque white.
                int col = tint >= 0 ? tintColor(n, level, np, tint) : 0xFFFFFFFF;
                // Left unculled because the quad now sits inside this block's cell.
                out.add(new Cell(moved(q, d), null, -1, col, layerOf(part, n), false));
            }
        }
        return out;
    }

    private static @Nullable ChunkSectionLayer layerOf(BlockModelPart part, BlockState state) {
        ChunkSectionLayer layer = part.layer();
        if (layer != null) return layer;
        // Takes the state's first render layer, or null if it lists none.
        for (ChunkSectionLayer l : ItemBlockRenderTypes.getRenderLayers(state)) return l;
        return null;
    }

    /**
     * One face to draw: the quad, its cull side, the cavity light or -1, the
     * tint colour, the layer (null for the block's own), and whether it is one
     * of the block's own faces rather than a neighbour's.
     */
    private record Cell(BakedQuad quad, @Nullable Direction cull, int light, int color,
                        @Nullable ChunkSectionLayer layer, boolean core) {
        Cell(BakedQuad quad, @Nullable Direction cull, int light) {
            // Defaults for the block's own faces: white, no layer, marked core.
            this(quad, cull, light, 0xFFFFFFFF, null, true);
        }
    }

    /**
     * The packed light for a cavity: the brightest block and sky light found by
     * stepping out from the cell in each direction past up to six chopped cells.
     */
    private static int cavityLight(BlockAndTintGetter level, net.minecraft.core.BlockPos pos) {
        int bl = 0, sk = 0;
        for (Direction d : DIRS) {
            net.minecraft.core.BlockPos.MutableBlockPos m = pos.mutable().move(d);
            // Steps past at most six chopped cells and stops at the first whole cell. With two
            // chopped cells above, light is read three blocks up.
            for (int i = 0; i < 6 && ChoppedCells.box(m) != Cut.WHOLE; i++) m.move(d);
            bl = Math.max(bl, level.getBrightness(LightLayer.BLOCK, m));
            sk = Math.max(sk, level.getBrightness(LightLayer.SKY, m));
        }
        return LegacyLight.pack(bl, sk);
    }

    /**
     * The cavity light for a point in a chopped cell, or in the cell just below
     * or above it, or {@code -1} if none of them is chopped.
     */
    public static int hollowLight(BlockAndTintGetter level, double x, double y, double z) {
        // Fast exit while nothing in the world is chopped.
        if (!ChoppedCells.any()) return -1;
        net.minecraft.core.BlockPos pos = net.minecraft.core.BlockPos.containing(x, y, z);
        // The cells just below and above are also checked, so a point at a cavity's floor or
        // ceiling still gets its light.
        for (net.minecraft.core.BlockPos cell : new net.minecraft.core.BlockPos[]{
                pos, pos.below(), pos.above() }) {
            if (ChoppedCells.box(cell) != Cut.WHOLE) {
                return cavityLight(level, cell);
            }
        }
        return -1;
    }

    private static List<Cell> cell(BlockAndTintGetter level, net.minecraft.core.BlockPos pos,
                                   BlockState state, int box) {
        Skin skin = skin(state);
        List<Cell> out = new ArrayList<>();

        // the cavity light is looked up once, on first need
        boolean empty = Cut.empty(box);
        // -1 marks the cavity light as not yet computed. Both uses below compute it lazily.
        int cavity = -1;

        for (Direction d : DIRS) {
            int axis = d.getAxis().ordinal();
            boolean up = d.getAxisDirection() == Direction.AxisDirection.POSITIVE;
            int next = ChoppedCells.box(pos.relative(d));
            boolean nextCut = next != Cut.WHOLE;

            // A whole neighbour on a side the box leaves open: close it with the
            // neighbour's facing quads.
            if (!nextCut && !Cut.covers(box, axis, up)) {
                if (cavity < 0) cavity = cavityLight(level, pos);
                for (Cell c : closing(level, pos, d)) {
                    out.add(new Cell(c.quad(), c.cull(), cavity, c.color(), c.layer(), false));
                }
            }

            // An empty box has no faces of its own, but its open sides are still closed above.
            if (empty) continue;
            BakedQuad q = skin.faces()[d.ordinal()];
            if (q == null) continue;

            Direction cull = null;
            if (Cut.touches(box, axis, up)) {
                if (nextCut) {
                    // where the two chopped boxes meet, only one of the pair
                    // draws the face
                    if (up ? Cut.meets(box, next, axis) : Cut.meets(next, box, axis)) continue;
                } else {
                    // flush against a whole neighbour, so cull it like a full face
                    cull = d;
                }
            }

            int own = -1;
            // Faces inside the block, or against another chopped cell, take the cavity light. A
            // face flush against a whole neighbour keeps normal lighting (-1).
            if (!Cut.touches(box, axis, up) || nextCut) {
                if (cavity < 0) cavity = cavityLight(level, pos);
                own = cavity;
            }
            out.add(new Cell(crop(q, box), cull, own));
        }
        return out;
    }

    // ---- crack model ----

    /**
     * A part for the damage overlay of a chopped block: its skin faces cropped
     * to the cut box, all unculled, or null if the block is whole.
     */
    public static @Nullable BlockModelPart crackPart(BlockState state, net.minecraft.core.BlockPos pos) {
        int box = ChoppedCells.box(pos);
        if (box == Cut.WHOLE) return null;
        Skin skin = skin(state);
        List<BakedQuad> quads = new ArrayList<>();
        if (!Cut.empty(box)) {
            for (Direction d : DIRS) {
                // All cropped faces go into the unculled list, so the overlay is never culled by
                // neighbours.
                if (skin.faces()[d.ordinal()] != null) quads.add(crop(skin.faces()[d.ordinal()], box));
            }
        }
        BlockStateModel model = model(state);
        return new BlockModelPart() {
            @Override
            public List<BakedQuad> getQuads(@Nullable Direction direction) {
                return direction == null ? quads : List.of();
            }

            public boolean useAmbientOcclusion() {
                // Ambient occlusion is off for the overlay part.
                return false;
            }

            public net.minecraft.client.renderer.texture.TextureAtlasSprite particleIcon() {
                return model.particleIcon();
            }
        };
    }

    // ---- hitbox sizing ----

    /**
     * The widest X or Z extent of the block's own faces in a chopped cell, or
     * {@code -1} if the block is whole.
     */
    public static float coreSpan(BlockAndTintGetter level, net.minecraft.core.BlockPos pos) {
        int box = ChoppedCells.box(pos);
        if (box == Cut.WHOLE) return -1f;
        float span = 0f;
        // only the block's own faces count, not the neighbours' closing quads
        for (Cell c : cell(level, pos, level.getBlockState(pos), box)) {
            if (!c.core()) continue;
            // a = 0 and a = 2 measure X and Z only. Height is ignored.
            for (int a = 0; a < 3; a += 2) {
                // Seeds that any corner between -9 and 9 replaces.
                float lo = 9, hi = -9;
                for (int i = 0; i < 4; i++) {
                    lo = Math.min(lo, coord(c.quad().position(i), a));
                    hi = Math.max(hi, coord(c.quad().position(i), a));
                }
                span = Math.max(span, hi - lo);
            }
        }
        return span;
    }

    // Per-position data passed from getModelData to the render calls.
    private static final ModelProperty<List<Cell>> CELLS = new ModelProperty<>();
    private static final ModelProperty<BlockState> STRIPPED = new ModelProperty<>();
    private static final ModelProperty<ChunkSectionLayer> OWN = new ModelProperty<>();

    /** The brighter of the block and sky light levels in a packed light value. */
    private static int emission(int light) {
        // Block light is in bits 4–7 and sky light in bits 20–23. For 0x00F000A0, block light is
        // 10 and sky light is 15, giving 15.
        return Math.max(light >> 4 & 0xf, light >> 20 & 0xf);
    }

    /**
     * The cell's quad, with a cavity light raised into its emission and its
     * ambient occlusion turned off where the cell has one.
     */
    private static BakedQuad lit(Cell c) {
        BakedQuad q = c.quad();
        boolean hollow = c.light() >= 0;
        // A cavity raises emission to at least its light level, so a quad inside a hollow is not
        // drawn darker than the light around it.
        int emission = hollow ? Math.max(emission(c.light()), q.lightEmission()) : q.lightEmission();
        return new BakedQuad(q.position0(), q.position1(), q.position2(), q.position3(),
                q.packedUV0(), q.packedUV1(), q.packedUV2(), q.packedUV3(),
                q.tintIndex(), q.direction(), q.sprite(), q.shade(), emission,
                !hollow && q.ambientOcclusion());
    }

    /** A part whose quads the wrapper owns outright, tagged with the layer they paint. */
    private static final class Part implements BlockModelPart {
        private final BlockStateModel base;
        private final Map<@Nullable Direction, List<BakedQuad>> quads;
        private final @Nullable ChunkSectionLayer layer;

        Part(BlockStateModel base, Map<@Nullable Direction, List<BakedQuad>> quads,
             @Nullable ChunkSectionLayer layer) {
            this.base = base;
            this.quads = quads;
            this.layer = layer;
        }

        @Override
        public List<BakedQuad> getQuads(@Nullable Direction direction) {
            // Quads are keyed by cull side. The null key holds unculled quads, and an absent side
            // yields an empty list.
            return quads.getOrDefault(direction, List.of());
        }

        public boolean useAmbientOcclusion() {
            return true;
        }

        public net.minecraft.client.renderer.texture.TextureAtlasSprite particleIcon() {
            return base.particleIcon();
        }

        @Override
        public @Nullable ChunkSectionLayer layer() {
            return layer;
        }
    }

    /** The cells grouped into parts, by their layer and cull side. */
    private static List<BlockModelPart> parts(BlockStateModel base, List<Cell> cells,
                                              @Nullable ChunkSectionLayer only,
                                              @Nullable ChunkSectionLayer own) {
        java.util.Map<@Nullable ChunkSectionLayer, java.util.Map<@Nullable Direction, List<BakedQuad>>> groups
                = new java.util.LinkedHashMap<>();
        for (Cell c : cells) {
            // a cell without a layer of its own is drawn on the block's layer
            ChunkSectionLayer layer = c.layer() == null ? own : c.layer();
            // A null requested layer keeps every cell. Otherwise only cells drawn on that layer
            // pass.
            if (only != null && layer != only) continue;
            groups.computeIfAbsent(c.layer(), k -> new java.util.HashMap<>())
                    .computeIfAbsent(c.cull(), k -> new ArrayList<>())
                    .add(lit(c));
        }
        List<BlockModelPart> out = new ArrayList<>();
        // LinkedHashMap keeps groups in the order their first cell appeared.
        for (var e : groups.entrySet()) {
            out.add(new Part(base, e.getValue(), e.getKey()));
        }
        return out;
    }

    public static String chipSprite(BlockAndTintGetter level, net.minecraft.core.BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        BlockStateModel m = model(state);
        ModelData data = m.getModelData(level, pos, state, ModelData.EMPTY);
        // The particle sprite's name as a string, taken after model data is resolved, so a chopped
        // cell reports its stripped twin's sprite.
        return m.particleIcon(data).contents().name().toString();
    }

    /**
     * The quad count of a chopped block as served through its model, and the
     * number of cells built directly; {@code {-1, -1}} if the block is whole.
     */
    public static int[] quadCounts(BlockAndTintGetter level, net.minecraft.core.BlockPos pos) {
        int box = ChoppedCells.box(pos);
        if (box == Cut.WHOLE) return new int[]{ -1, -1 };
        BlockState state = level.getBlockState(pos);
        BlockStateModel m = model(state);
        ModelData data = m.getModelData(level, pos, state, ModelData.EMPTY);
        List<BlockModelPart> parts = new ArrayList<>();
        // Parts are gathered across every render layer the model reports for this position.
        for (ChunkSectionLayer layer : m.getRenderTypes(state, RandomSource.create(42), data)) {
            m.collectParts(RandomSource.create(42), parts, data, layer);
        }
        int viaModel = 0;
        for (BlockModelPart part : parts) {
            // null plus all six directions covers every quad list of a part.
            for (Direction side : new Direction[]{ null, Direction.DOWN, Direction.UP,
                    Direction.NORTH, Direction.SOUTH, Direction.WEST, Direction.EAST }) {
                viaModel += part.getQuads(side).size();
            }
        }
        return new int[]{ viaModel, cell(level, pos, state, box).size() };
    }

    // ---- the wrapper ----

    private static final class Chopped implements BlockStateModel {
        private final BlockStateModel wrapped;

        Chopped(BlockStateModel wrapped) {
            this.wrapped = wrapped;
        }

        @Override
        public ModelData getModelData(BlockAndTintGetter level, net.minecraft.core.BlockPos pos,
                                      BlockState state, ModelData data) {
            data = wrapped.getModelData(level, pos, state, data);
            int box = ChoppedCells.box(pos);
            // Whole blocks, and rendering against the empty getter, keep the wrapped data. Without
            // CELLS every call below falls through to the wrapped model.
            if (box == Cut.WHOLE || isEmpty(level)) return data;

            BlockState strip = stripped(state);
            List<Cell> cells = cell(level, pos, state, box);
            ModelData.Builder out = data.derive().with(CELLS, cells);
            if (strip != null) out.with(STRIPPED, strip);
            // the wrapped model's first layer, for cells that carry none of their own
            for (ChunkSectionLayer layer : wrapped.getRenderTypes(state, RandomSource.create(42), data)) {
                out.with(OWN, layer);
                break;
            }
            return out.build();
        }

        @Override
        public void collectParts(RandomSource random, List<BlockModelPart> output) {
            // Without model data the whole, uncut model is drawn.
            wrapped.collectParts(random, output);
        }

        @Override
        public Collection<ChunkSectionLayer> getRenderTypes(BlockState state, RandomSource random,
                                                            ModelData data) {
            List<Cell> cells = data == null ? null : data.get(CELLS);
            Collection<ChunkSectionLayer> own = wrapped.getRenderTypes(state, random, data);
            if (cells == null) return own;
            // add the layers of the neighbours' closing quads as well
            java.util.Set<ChunkSectionLayer> out = new java.util.LinkedHashSet<>(own);
            // The neighbours' layers are added so the renderer also asks for parts on those
            // layers.
            for (Cell c : cells) if (c.layer() != null) out.add(c.layer());
            return out;
        }

        @Override
        public void collectParts(RandomSource random, List<BlockModelPart> output,
                                 ModelData data, @Nullable ChunkSectionLayer renderType) {
            List<Cell> cells = data == null ? null : data.get(CELLS);
            if (cells == null) {
                wrapped.collectParts(random, output, data, renderType);
                return;
            }
            // The wrapped model's parts are replaced entirely by the cell parts for this layer.
            output.addAll(parts(wrapped, cells, renderType, data.get(OWN)));
        }

        @Override
        public net.minecraft.client.renderer.texture.TextureAtlasSprite particleIcon() {
            return wrapped.particleIcon();
        }

        @Override
        public net.minecraft.client.renderer.texture.TextureAtlasSprite particleIcon(ModelData data) {
            BlockState strip = data == null ? null : data.get(STRIPPED);
            // A block with a stripped twin takes particles from the twin's model.
            return strip == null ? wrapped.particleIcon(data) : model(strip).particleIcon();
        }
    }

    private static boolean isEmpty(BlockAndTintGetter level) {
        return level instanceof EmptyBlockAndTintGetter;
    }
}
