package io.github.evmefen.vanillatimber.client;

import io.github.evmefen.vanillatimber.core.Cut;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.color.block.BlockTintSource;
import net.minecraft.client.model.geom.builders.UVPair;
import net.minecraft.client.renderer.block.BlockAndTintGetter;
import net.minecraft.client.renderer.block.BlockStateModelSet;
import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.client.renderer.chunk.ChunkSectionLayer;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.client.resources.model.sprite.Material;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.util.LightCoordsUtil;
import net.minecraft.util.RandomSource;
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
 * Draws a chopped trunk from its intact model, cropping every outer quad to
 * the part left standing and closing each cut with the material revealed
 * inside.
 */
public final class ChopModels {
    private ChopModels() {}

    /** Faces indexed by {@link Direction#ordinal()}. */
    private static final Direction[] DIRS = Direction.values();

    /** Registers the baking hook. */
    public static void register() {
        // Every trunk state is wrapped once at bake time. Other states keep their model unchanged.
        ModelEvent.ModifyBakingResult.BUS.addListener(res -> res.getResults().blockStateModels()
                .replaceAll((state, model) -> trunk(state) ? new Chopped(model) : model));
    }

    /** Pillars, huge mushrooms, and any block whose id names a log-like part. */
    private static boolean trunk(BlockState state) {
        if (state.getBlock() instanceof RotatedPillarBlock || state.getBlock() instanceof HugeMushroomBlock) {
            return true;
        }
        String path = BuiltInRegistries.BLOCK.getKey(state.getBlock()).getPath();
        // A plain substring test, so any id containing one of these words anywhere counts as a
        // trunk.
        return path.contains("log") || path.contains("wood") || path.contains("stem")
                || path.contains("hyphae") || path.contains("trunk");
    }

    private static Direction.Axis axisOf(BlockState state) {
        // Blocks without an axis property, such as huge mushrooms or name-matched blocks, are
        // treated as upright.
        return state.getOptionalValue(BlockStateProperties.AXIS).orElse(Direction.Axis.Y);
    }

    /** One baked quad per face, null where the model has none. */
    private record Skin(BakedQuad[] faces) {}

    /**
     * Typed as Object so skin() can compare sets by identity alone.
     */
    private static Object modelSet() {
        return Minecraft.getInstance().getModelManager().getBlockStateModelSet();
    }

    private static BlockStateModel model(BlockState state) {
        return ((BlockStateModelSet) modelSet()).get(state);
    }

    /** The state with every side flag set, so each face's quad is present. */
    private static BlockState allFaces(BlockState state) {
        for (Property<?> p : state.getProperties()) {
            if (p instanceof BooleanProperty b) {
                switch (p.getName()) {
                    // Only the six side flags are forced true. Other boolean properties keep their
                    // values.
                    case "north", "east", "south", "west", "up", "down" -> state = state.setValue(b, true);
                }
            }
        }
        return state;
    }

    /**
     * This block's stripped counterpart with the same properties, or null when
     * the block is already stripped or has none.
     */
    private static @Nullable BlockState stripped(BlockState state) {
        Identifier id = BuiltInRegistries.BLOCK.getKey(state.getBlock());
        if (id.getPath().startsWith("stripped_")) {
            return null;
        }
        // The stripped block is looked up in the same namespace as the original.
        Block block = BuiltInRegistries.BLOCK.getOptional(id.withPath("stripped_" + id.getPath())).orElse(null);
        if (block == null) {
            return null;
        }
        BlockState out = block.defaultBlockState();
        for (Property<?> p : state.getProperties()) {
            out = copy(state, out, p);
        }
        return out;
    }

    private static <T extends Comparable<T>> BlockState copy(BlockState from, BlockState to, Property<T> p) {
        // Properties the stripped block lacks are skipped and it keeps its defaults for them.
        return to.hasProperty(p) ? to.setValue(p, from.getValue(p)) : to;
    }

    /**
     * The state's quad for each face, from the culled lists first and the
     * unculled ones otherwise, using a fixed seed.
     */
    private static BakedQuad[] faces(BlockState state) {
        List<BlockStateModelPart> parts = new ArrayList<>();
        // A fixed seed picks the same variant every time, so a cached skin stays stable for
        // weighted models.
        model(state).collectParts(RandomSource.create(42L), parts);
        BakedQuad[] out = new BakedQuad[6];
        for (Direction d : DIRS) {
            for (BlockStateModelPart part : parts) {
                // The first part with a quad for this face wins. In its unculled list the last
                // matching quad is kept, because the inner loop does not stop.
                if (out[d.ordinal()] != null) {
                    break;
                }
                List<BakedQuad> list = part.getQuads(d);
                if (!list.isEmpty()) {
                    out[d.ordinal()] = list.getFirst();
                } else {
                    for (BakedQuad q : part.getQuads(null)) {
                        if (q.direction() == d) {
                            out[d.ordinal()] = q;
                        }
                    }
                }
            }
        }
        return out;
    }

    // ---- trunk skin: the base model's own geometry and textures ---------

    /** Cached by state, for the model set it was baked against. */
    private static final Map<BlockState, Skin> SKINS = new ConcurrentHashMap<>();

    /** The set the cache was built against, so a resource reload drops it. */
    private static volatile Object skinsFor;

    private static Skin skin(BlockState state) {
        Object set = modelSet();
        // A resource reload gives a new set instance, so the identity check clears skins baked
        // from old quads.
        if (skinsFor != set) {
            SKINS.clear();
            skinsFor = set;
        }
        // buildSkin runs inside computeIfAbsent, so it must not touch SKINS itself.
        return SKINS.computeIfAbsent(state, ChopModels::buildSkin);
    }

    private static Skin buildSkin(BlockState state) {
        Direction.Axis axis = axisOf(state);
        BakedQuad[] own = faces(allFaces(state));
        BlockState strip = stripped(state);
        BakedQuad[] theirs = strip == null ? new BakedQuad[6] : faces(allFaces(strip));

        // The end-grain face along the axis, positive side first.
        BakedQuad end = own[Direction.get(Direction.AxisDirection.POSITIVE, axis).ordinal()];
        if (end == null) {
            end = own[Direction.get(Direction.AxisDirection.NEGATIVE, axis).ordinal()];
        }
        BakedQuad[] out = new BakedQuad[6];
        for (Direction d : DIRS) {
            // A stripped quad replaces every face, end grain included, whenever the stripped model
            // has one.
            BakedQuad q = theirs[d.ordinal()];
            if (q == null) {
                q = own[d.ordinal()];
                // Without a stripped variant, side faces are repainted with
                // the end-grain sprite.
                if (q != null && end != null && d.getAxis() != axis) {
                    q = resprite(q, sprite(end));
                }
            }
            out[d.ordinal()] = q;
        }
        return new Skin(out);
    }

    private static float u(BakedQuad q, int i) {
        return UVPair.unpackU(q.packedUV(i));
    }

    private static float v(BakedQuad q, int i) {
        return UVPair.unpackV(q.packedUV(i));
    }

    private static TextureAtlasSprite sprite(BakedQuad q) {
        return q.materialInfo().sprite();
    }

    private static int tint(BakedQuad q) {
        return q.materialInfo().tintIndex();
    }

    private static BakedQuad make(BakedQuad q, Vector3fc[] pos, long[] uv, TextureAtlasSprite sprite, int tint) {
        return new BakedQuad(pos[0], pos[1], pos[2], pos[3], uv[0], uv[1], uv[2], uv[3],
                q.direction(), withSprite(q.materialInfo(), sprite, tint));
    }

    /** The same material re-pointed at another sprite and tint. */
    private static BakedQuad.MaterialInfo withSprite(BakedQuad.MaterialInfo m, TextureAtlasSprite sprite, int tint) {
        return new BakedQuad.MaterialInfo(sprite, m.layer(), m.itemRenderType(),
                m.itemGlintRenderType(), m.itemGlintSpecialRenderType(),
                tint, m.shadeDirectionOverride(), m.lightEmission());
    }

    /** The quad on {@code sprite}, at the same fraction across it. */
    private static BakedQuad resprite(BakedQuad q, TextureAtlasSprite sprite) {
        TextureAtlasSprite old = sprite(q);
        long[] uv = new long[4];
        for (int i = 0; i < 4; i++) {
            // The UV as a fraction of the old sprite. u 0.375 on a sprite from 0.25 to 0.5 gives
            // 0.5, which maps to 0.625 on a sprite from 0.5 to 0.75.
            float nu = (u(q, i) - old.getU0()) / (old.getU1() - old.getU0());
            float nv = (v(q, i) - old.getV0()) / (old.getV1() - old.getV0());
            uv[i] = UVPair.pack(
                    sprite.getU0() + nu * (sprite.getU1() - sprite.getU0()),
                    sprite.getV0() + nv * (sprite.getV1() - sprite.getV0()));
        }
        // The original tint index carries over to the new sprite.
        return make(q, new Vector3fc[] {q.position0(), q.position1(), q.position2(), q.position3()}, uv, sprite, tint(q));
    }

    private static float coord(Vector3fc p, int axis) {
        return axis == 0 ? p.x() : axis == 1 ? p.y() : p.z();
    }

    /**
     * Cuts one whole-block quad down to {@code box}, re-solving the UVs from
     * the corners' position along the quad's edges so every texel keeps its
     * place.
     */
    static BakedQuad crop(BakedQuad q, int box) {
        Direction d = q.direction();
        // Axis ordinals X, Y, Z are 0, 1, 2, the same indices Cut takes for its bounds.
        int plane = d.getAxis().ordinal();

        // The quad's own edges and UVs, so any UV rotation carries over.
        Vector3fc p0 = q.position0();
        Vector3fc p1 = q.position1();
        Vector3fc p3 = q.position3();
        float[] e1 = {p1.x() - p0.x(), p1.y() - p0.y(), p1.z() - p0.z()};
        float[] e2 = {p3.x() - p0.x(), p3.y() - p0.y(), p3.z() - p0.z()};
        float l1 = e1[0] * e1[0] + e1[1] * e1[1] + e1[2] * e1[2];
        float l2 = e2[0] * e2[0] + e2[1] * e2[1] + e2[2] * e2[2];
        float u0 = u(q, 0);
        float v0 = v(q, 0);
        float du1 = u(q, 1) - u0;
        float dv1 = v(q, 1) - v0;
        float du2 = u(q, 3) - u0;
        float dv2 = v(q, 3) - v0;

        Vector3f[] pos = new Vector3f[4];
        long[] uv = new long[4];
        for (int i = 0; i < 4; i++) {
            Vector3fc p = q.position(i);
            float[] c = {p.x(), p.y(), p.z()};
            float[] n = new float[3];
            for (int a = 0; a < 3; a++) {
                // Cut bounds are in sixteenths of a block: lo 4 and hi 12 give 0.25 to 0.75.
                float lo = Cut.lo(box, a) / 16f;
                float hi = Cut.hi(box, a) / 16f;
                if (a == plane) {
                    // The face moves to the box's side it points at.
                    n[a] = d.getAxisDirection() == Direction.AxisDirection.POSITIVE ? hi : lo;
                } else {
                    // Each corner snaps to the nearer bound of the box.
                    n[a] = c[a] < 0.5f ? lo : hi;
                }
            }
            // The point keeps its fraction along both edges.
            float dx = n[0] - p0.x();
            float dy = n[1] - p0.y();
            float dz = n[2] - p0.z();
            // s and t are the corner's fractions along e1 and e2, which holds while the edges are
            // perpendicular and non-zero, as on a whole-block face. On a face from 0 to 1 whose
            // box starts at 4, the snapped corner is at 0.25, so s is 0.25 and u becomes u0 plus a
            // quarter of du1.
            float s = (dx * e1[0] + dy * e1[1] + dz * e1[2]) / l1;
            float t = (dx * e2[0] + dy * e2[1] + dz * e2[2]) / l2;
            pos[i] = new Vector3f(n[0], n[1], n[2]);
            uv[i] = UVPair.pack(
                    u0 + s * du1 + t * du2, v0 + s * dv1 + t * dv2);
        }
        return make(q, pos, uv, sprite(q), tint(q));
    }

    /** The quad shifted one block along {@code by}, untinted. */
    private static BakedQuad moved(BakedQuad q, Direction by) {
        Vector3f[] pos = new Vector3f[4];
        for (int i = 0; i < 4; i++) {
            pos[i] = new Vector3f(q.position(i)).add(by.getStepX(), by.getStepY(), by.getStepZ());
        }
        return make(q, pos, new long[] {q.packedUV0(), q.packedUV1(), q.packedUV2(), q.packedUV3()},
                sprite(q), -1);
    }

    private static int tintColor(BlockState state, BlockAndTintGetter level, BlockPos pos, int tint) {
        List<BlockTintSource> sources = Minecraft.getInstance().getBlockColors().getTintSources(state);
        // A tint index past the block's sources gives -1, meaning no tint colour.
        BlockTintSource src = tint < sources.size() ? sources.get(tint) : null;
        return src == null ? -1 : src.colorInWorld(state, level, pos);
    }

    /**
     * The neighbour's faces turned toward this cell, moved into it, with the
     * neighbour's tint colour.
     */
    private static List<Cell> closing(BlockAndTintGetter level, BlockPos pos, Direction d) {
        BlockPos np = pos.relative(d);
        BlockState n = level.getBlockState(np);
        List<BlockStateModelPart> parts = new ArrayList<>();
        // Same fixed seed as faces(), so the neighbour's variant matches across calls.
        model(n).collectParts(RandomSource.create(42L), parts);
        List<Cell> out = new ArrayList<>();
        for (BlockStateModelPart part : parts) {
            // Only the neighbour's quads culled toward this cell are taken. They are in the
            // neighbour's block space, so moving them by d puts them where the neighbour sits, on
            // the shared boundary.
            for (BakedQuad q : part.getQuads(d.getOpposite())) {
                int tint = tint(q);
                int col = tint >= 0 ? tintColor(n, level, np, tint) : -1;
                // Closing quads never cull, are not the log's own faces, and keep the neighbour's
                // tint colour on the cell instead of a tint index.
                out.add(new Cell(moved(q, d), null, -1, col, layerOf(part, n), false));
            }
        }
        return out;
    }

    /** The layer a part draws on; none is picked, so every quad keeps the model's. */
    private static @Nullable ChunkSectionLayer layerOf(BlockStateModelPart part, BlockState state) {
        return null;
    }

    /**
     * One quad with the side it culls against, its light (-1 keeps the
     * model's own), tint colour, layer, and whether it is the log's own face.
     */
    private record Cell(BakedQuad quad, @Nullable Direction cull, int light, int color,
            @Nullable ChunkSectionLayer layer, boolean core) {
        /**
         * The short form marks the log's own faces: untinted, on the model's layer.
         */
        Cell(BakedQuad quad, @Nullable Direction cull, int light) {
            this(quad, cull, light, -1, null, true);
        }
    }

    /**
     * The brightest block and sky light found by walking out of the cut cells
     * in each direction, packed.
     */
    private static int cavityLight(BlockAndTintGetter level, BlockPos pos) {
        int bl = 0;
        int sk = 0;
        for (Direction d : DIRS) {
            BlockPos.MutableBlockPos m = pos.mutable().move(d);
            // Steps over up to six more cut cells and samples the first whole cell, or the seventh
            // cell out. Block and sky light are each maxed on their own, so they can come from
            // different directions.
            for (int i = 0; i < 6 && ChoppedCells.box(m) != Cut.WHOLE; i++) {
                m.move(d);
            }
            bl = Math.max(bl, level.getBrightness(LightLayer.BLOCK, m));
            sk = Math.max(sk, level.getBrightness(LightLayer.SKY, m));
        }
        return LightCoordsUtil.pack(bl, sk);
    }

    /**
     * The cavity light of the first cut cell at, below or above the point.
     *
     * @return the cavity's packed light, or {@code -1} if none of the three
     *     cells is cut
     */
    public static int hollowLight(BlockAndTintGetter level, double x, double y, double z) {
        // Nothing cut anywhere: skip the lookups.
        if (!ChoppedCells.any()) {
            return -1;
        }
        BlockPos pos = BlockPos.containing(x, y, z);
        // Checks the point's cell first, then below, then above, and the first cut one wins.
        for (BlockPos cell : new BlockPos[] {pos, pos.below(), pos.above()}) {
            if (ChoppedCells.box(cell) != Cut.WHOLE) {
                return cavityLight(level, cell);
            }
        }
        return -1;
    }

    private static List<Cell> cell(BlockAndTintGetter level, BlockPos pos, BlockState state, int box) {
        Skin skin = skin(state);
        List<Cell> out = new ArrayList<>();
        boolean empty = Cut.empty(box);
        int cavity = -1;
        for (Direction d : DIRS) {
            int axis = d.getAxis().ordinal();
            boolean up = d.getAxisDirection() == Direction.AxisDirection.POSITIVE;
            int next = ChoppedCells.box(pos.relative(d));
            boolean nextCut = next != Cut.WHOLE;

            // Open toward a whole neighbour: close the gap with its facing quads.
            if (!nextCut && !Cut.covers(box, axis, up)) {
                // Cavity light is worked out at most once per cell and shared by the closing and
                // face quads.
                if (cavity < 0) {
                    cavity = cavityLight(level, pos);
                }
                for (Cell c : closing(level, pos, d)) {
                    out.add(new Cell(c.quad(), c.cull(), cavity, c.color(), c.layer(), false));
                }
            }
            // An empty box still closes its open sides but draws no faces of its own.
            if (empty) {
                continue;
            }
            BakedQuad q = skin.faces()[d.ordinal()];
            if (q == null) {
                continue;
            }
            Direction cull = null;
            if (Cut.touches(box, axis, up)) {
                if (nextCut) {
                    // The cell lower along the axis goes first, so the order flips for a negative
                    // side. Where both cuts meet, the face would sit inside the joined cavity and
                    // is dropped.
                    if (up ? Cut.meets(box, next, axis) : Cut.meets(next, box, axis)) {
                        // The neighbour's cut meets this one.
                        continue;
                    }
                } else {
                    // Flush against a whole neighbour: cull like a full face.
                    cull = d;
                }
            }
            int own = -1;
            // Faces inside the block or facing another cut take the cavity's light.
            if (!Cut.touches(box, axis, up) || nextCut) {
                if (cavity < 0) {
                    cavity = cavityLight(level, pos);
                }
                own = cavity;
            }
            out.add(new Cell(crop(q, box), cull, own));
        }
        return out;
    }

    /**
     * The widest horizontal extent of the log's own faces at {@code pos}, or
     * {@code -1} for a whole cell.
     */
    public static float coreSpan(BlockAndTintGetter level, BlockPos pos) {
        int box = ChoppedCells.box(pos);
        if (box == Cut.WHOLE) {
            return -1f;
        }
        float span = 0f;
        for (Cell c : cell(level, pos, level.getBlockState(pos), box)) {
            if (!c.core()) {
                continue;
            }
            // x and z only.
            for (int a = 0; a < 3; a += 2) {
                // Starting outside any block coordinate, so the first corner sets both bounds.
                // With no core cells the span stays 0.
                float lo = 9f;
                float hi = -9f;
                for (int i = 0; i < 4; i++) {
                    lo = Math.min(lo, coord(c.quad().position(i), a));
                    hi = Math.max(hi, coord(c.quad().position(i), a));
                }
                span = Math.max(span, hi - lo);
            }
        }
        return span;
    }

    /**
     * The stripped variant's particle sprite at a cut cell. Null for a whole
     * cell or a block without a stripped variant.
     */
    public static @Nullable TextureAtlasSprite chipsAt(BlockState state, BlockPos pos) {
        if (ChoppedCells.box(pos) == Cut.WHOLE) {
            return null;
        }
        BlockState strip = stripped(state);
        return strip == null ? null : model(strip).particleMaterial().sprite();
    }

    /** The name of the particle sprite the model reports at {@code pos}. */
    public static String chipSprite(BlockAndTintGetter level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        BlockStateModel m = model(state);
        // Goes through the model data, so a cut cell reports the stripped particle.
        ModelData data = m.getModelData(level, pos, state, ModelData.EMPTY);
        return m.particleMaterial(data).sprite().contents().name().toString();
    }

    /** {quads the model returns, cells built} for the placed state, or {-1, -1} for a whole cell. */
    public static int[] quadCounts(BlockAndTintGetter level, BlockPos pos) {
        int box = ChoppedCells.box(pos);
        if (box == Cut.WHOLE) {
            return new int[] {-1, -1};
        }
        BlockState state = level.getBlockState(pos);
        BlockStateModel m = model(state);
        ModelData data = m.getModelData(level, pos, state, ModelData.EMPTY);
        List<BlockStateModelPart> parts = new ArrayList<>();
        m.collectParts(RandomSource.create(42L), parts, data);
        int viaModel = 0;
        for (BlockStateModelPart part : parts) {
            // The unculled list plus all six sides. Passing the data counts the rebuilt quads of a
            // cut cell.
            for (Direction side : new Direction[] {null, Direction.DOWN, Direction.UP, Direction.NORTH,
                    Direction.SOUTH, Direction.WEST, Direction.EAST}) {
                viaModel += part.getQuads(side).size();
            }
        }
        return new int[] {viaModel, cell(level, pos, state, box).size()};
    }

    /**
     * Wraps a trunk's model, swapping in the cut geometry and the stripped
     * particle where the cell is chopped and delegating everything else.
     */
    private static final class Chopped implements BlockStateModel {
        private final BlockStateModel wrapped;

        Chopped(BlockStateModel wrapped) {
            this.wrapped = wrapped;
        }

        @Override
        public ModelData getModelData(BlockAndTintGetter level, BlockPos pos, BlockState state, ModelData data) {
            // The wrapped model's data first, so its own properties carry through.
            data = wrapped.getModelData(level, pos, state, data);
            int box = ChoppedCells.box(pos);
            // Whole cells, and any query against the empty getter, get the wrapped data unchanged.
            if (box == Cut.WHOLE || isEmpty(level)) {
                return data;
            }
            BlockState strip = stripped(state);
            // The cells are built here, once per data query, and collectParts only reads them
            // back.
            var out = data.derive().with(CELLS, cell(level, pos, state, box));
            if (strip != null) {
                out.with(STRIPPED, strip);
            }
            return out.build();
        }

        @Override
        public void collectParts(RandomSource random, List<BlockStateModelPart> output) {
            // The data-free call always gives the intact model, so faces() builds skins from the
            // uncut geometry even for wrapped states.
            wrapped.collectParts(random, output);
        }

        @Override
        public void collectParts(RandomSource random, List<BlockStateModelPart> output, ModelData data) {
            // Without cells the wrapped model draws as usual. With them, every layer's quads are
            // returned unfiltered.
            List<Cell> cells = data == null ? null : data.get(CELLS);
            if (cells == null) {
                wrapped.collectParts(random, output, data);
            } else {
                output.addAll(parts(wrapped, cells, null, null));
            }
        }

        @Override
        public Material.Baked particleMaterial() {
            return wrapped.particleMaterial();
        }

        @Override
        public Material.Baked particleMaterial(ModelData data) {
            BlockState strip = data == null ? null : data.get(STRIPPED);
            // Where STRIPPED is set, particles come from the stripped model.
            return strip == null ? wrapped.particleMaterial(data)
                    : model(strip).particleMaterial();
        }

        @Override
        public int materialFlags() {
            return wrapped.materialFlags();
        }
    }

    private static boolean isEmpty(BlockAndTintGetter level) {
        return level == BlockAndTintGetter.EMPTY;
    }

    private static final ModelProperty<List<Cell>> CELLS = new ModelProperty<>();
    private static final ModelProperty<BlockState> STRIPPED = new ModelProperty<>();
    private static final ModelProperty<ChunkSectionLayer> OWN = new ModelProperty<>();

    /** The larger of the block and sky levels in packed light. */
    private static int emission(int light) {
        // Packed light keeps block light in bits 4 to 7 and sky light in bits 20 to 23. Block 12
        // with sky 15 gives 15.
        return Math.max(light >> 4 & 0xF, light >> 20 & 0xF);
    }

    /** The quad with its emission raised to the cell's light, if it has one. */
    private static BakedQuad lit(Cell c) {
        BakedQuad q = c.quad();
        // Cells with cavity light emit at least that level; others keep the
        // model's own emission.
        boolean hollow = c.light() >= 0;
        var m = q.materialInfo();
        // Emission is only ever raised, never lowered below the model's own.
        int emission = hollow ? Math.max(emission(c.light()), m.lightEmission()) : m.lightEmission();
        BakedQuad.MaterialInfo info = new BakedQuad.MaterialInfo(
                m.sprite(), m.layer(), m.itemRenderType(), m.itemGlintRenderType(),
                m.itemGlintSpecialRenderType(), m.tintIndex(), m.shadeDirectionOverride(), emission);
        return new BakedQuad(q.position0(), q.position1(), q.position2(), q.position3(),
                q.packedUV0(), q.packedUV1(), q.packedUV2(), q.packedUV3(), q.direction(), info);
    }

    /** The quads of one layer, keyed by cull side. */
    private static final class Part implements BlockStateModelPart {
        private final BlockStateModel base;
        private final Map<@Nullable Direction, List<BakedQuad>> quads;
        private final @Nullable ChunkSectionLayer layer;

        /** @param base the wrapped model, for its particle */
        Part(BlockStateModel base, Map<@Nullable Direction, List<BakedQuad>> quads,
                @Nullable ChunkSectionLayer layer) {
            this.base = base;
            this.quads = quads;
            this.layer = layer;
        }

        @Override
        public List<BakedQuad> getQuads(@Nullable Direction direction) {
            // A side with no quads gives an empty list.
            return quads.getOrDefault(direction, List.of());
        }

        @Override
        public boolean useAmbientOcclusion() {
            // Rebuilt quads skip ambient occlusion. Their light comes from the cell and their
            // emission.
            return false;
        }

        @Override
        public Material.Baked particleMaterial() {
            return base.particleMaterial();
        }

        @Override
        public int materialFlags() {
            int flags = 0;
            for (List<BakedQuad> list : quads.values()) {
                for (BakedQuad q : list) {
                    flags |= q.materialInfo().flags();
                }
            }
            return flags;
        }
    }

    /**
     * Rebuilds the model around its cells, grouped by the layer each quad
     * draws on and by the side it culls against.
     */
    private static List<BlockStateModelPart> parts(BlockStateModel base, List<Cell> cells,
            @Nullable ChunkSectionLayer only, @Nullable ChunkSectionLayer own) {
        // Insertion order keeps the parts in the order their layers first appear.
        Map<@Nullable ChunkSectionLayer, Map<@Nullable Direction, List<BakedQuad>>> groups = new LinkedHashMap<>();
        for (Cell c : cells) {
            // A cell with no layer counts as the own layer for filtering. With no filter, every
            // cell passes.
            if (only != null && (c.layer() == null ? own : c.layer()) != only) {
                continue;
            }
            // Quads are grouped by their own layer, not the resolved one, so null stays a key of
            // its own.
            groups.computeIfAbsent(c.layer(), k -> new HashMap<>())
                    .computeIfAbsent(c.cull(), k -> new ArrayList<>())
                    .add(lit(c));
        }
        List<BlockStateModelPart> out = new ArrayList<>();
        for (var e : groups.entrySet()) {
            out.add(new Part(base, e.getValue(), e.getKey()));
        }
        return out;
    }

    // ---- crack model (vanilla's progress overlay) ------------------------

    /**
     * The cut cell's cropped faces as one unculled part, for the breaking
     * overlay.
     *
     * @return the part, or null for a whole cell
     */
    public static @Nullable BlockStateModelPart crackPart(BlockState state, BlockPos pos) {
        int box = ChoppedCells.box(pos);
        if (box == Cut.WHOLE) {
            return null;
        }
        Skin skin = skin(state);
        List<BakedQuad> quads = new ArrayList<>();
        // An empty box gives a part with no quads, not null.
        if (!Cut.empty(box)) {
            for (Direction d : DIRS) {
                if (skin.faces()[d.ordinal()] != null) {
                    quads.add(crop(skin.faces()[d.ordinal()], box));
                }
            }
        }
        BlockStateModel model = model(state);
        return new BlockStateModelPart() {
            @Override
            public List<BakedQuad> getQuads(@Nullable Direction direction) {
                // The overlay's quads are all unculled, so the crack shows on every cropped face.
                return direction == null ? quads : List.of();
            }

            @Override
            public boolean useAmbientOcclusion() {
                return false;
            }

            @Override
            public Material.Baked particleMaterial() {
                return model.particleMaterial();
            }

            @Override
            public int materialFlags() {
                return model.materialFlags();
            }
        };
    }

}
