package io.github.evmefen.vanillatimber.client;

import io.github.evmefen.vanillatimber.core.Cut;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.BlockModelShaper;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HugeMushroomBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraftforge.client.ChunkRenderTypeSet;
import net.minecraftforge.client.event.ModelEvent;
import net.minecraftforge.client.model.BakedModelWrapper;
import net.minecraftforge.client.model.data.ModelData;
import net.minecraftforge.client.model.data.ModelProperty;
import net.minecraftforge.eventbus.api.IEventBus;

import org.jetbrains.annotations.Nullable;

/**
 * Client: the chop as geometry.
 *
 * Every trunk model is wrapped. A chopped cell's face quads are cropped to the surviving
 * box, and faces the cut opens toward an unchopped neighbour are closed with that
 * neighbour's own quads, shifted into the cell and lit from the cavity.
 */
public final class ChopModels {

    /**
     * Cached copy of Direction.values(), which builds a new array on every call. The ordinals
     * index the six-slot face arrays used throughout.
     */
    private static final Direction[] DIRS = Direction.values();

    /** Face quads per state, cached until the model set changes. */
    private static final Map<BlockState, Skin> SKINS = new ConcurrentHashMap<>();
    /** Cropped geometry of a chopped cell. */
    private static final ModelProperty<Cells> CELLS = new ModelProperty<>();
    /** Particle sprite of the stripped variant, for chips. */
    private static final ModelProperty<TextureAtlasSprite> CHIPS = new ModelProperty<>();
    /** What SKINS was built against; a new value clears the cache. */
    private static volatile Object skinsFor;

    private ChopModels() {
    }

    /** Wrap the models of every trunk block once baking finishes; everything else untouched. */
    public static void register(IEventBus modBus) {
        // Each trunk block state that has a baked model is replaced by a Chopped wrapper. States
        // with no baked entry are left alone.
        modBus.addListener((ModelEvent.ModifyBakingResult e) -> wrap(e.getModels()));
    }

    /** NeoForge: the same wrapping, on its own bake event. */
    public static void register(net.neoforged.bus.api.IEventBus modBus) {
        modBus.addListener((net.neoforged.neoforge.client.event.ModelEvent.ModifyBakingResult e) -> wrap(e.getModels()));
    }

    /** Fabric: the same wrapping, model by model as its model loading bakes them. */
    public static void register() {
        net.fabricmc.fabric.api.client.model.loading.v1.ModelLoadingPlugin.register(plugin ->
                plugin.modifyModelAfterBake().register((model, context) -> {
                    Map<ResourceLocation, BakedModel> one = new java.util.HashMap<>(Map.of(context.id(), model));
                    wrap(one);
                    return one.get(context.id());
                }));
    }

    private static void wrap(Map<ResourceLocation, BakedModel> models) {
        {
            for (Block block : BuiltInRegistries.f_256975_) {
                if (!trunk(block)) {
                    continue;
                }
                // Every state is wrapped, not only the default, because any axis or face
                // combination can be chopped.
                for (BlockState state : block.m_49965_().m_61056_()) {
                    ModelResourceLocation id = BlockModelShaper.m_110895_(state);
                    BakedModel m = models.get(id);
                    if (m != null) {
                        models.put(id, new Chopped(m));
                    }
                }
            }
        }
    }

    /** Pillar and huge-mushroom blocks, or any block whose path names a log, wood, stem,
     *  hyphae or trunk. */
    private static boolean trunk(Block block) {
        // Name matching is by substring, so a path such as stripped_oak_log or crimson_stem also
        // counts.
        if (!(block instanceof RotatedPillarBlock) && !(block instanceof HugeMushroomBlock)) {
            String path = BuiltInRegistries.f_256975_.m_7981_(block).m_135815_();
            return path.contains("log") || path.contains("wood") || path.contains("stem")
                || path.contains("hyphae") || path.contains("trunk");
        }
        return true;
    }

    private static Direction.Axis axisOf(BlockState state) {
        // States without the axis property are treated as upright (Y).
        return state.m_61145_(BlockStateProperties.f_61365_).orElse(Direction.Axis.Y);
    }

    private static BakedModel model(BlockState state) {
        return Minecraft.m_91087_().m_91289_().m_110910_(state);
    }

    /** Six face quads, indexed by direction ordinal. */
    private record Skin(BakedQuad[] faces) { }


    /** The same state with every directional boolean property set true, so models that
     *  draw faces conditionally have all of them present. */
    private static BlockState allFaces(BlockState state) {
        // Only boolean properties named after a direction are forced true. A state with
        // north=false is looked up as north=true, and every other property keeps its value.
        for (Property<?> p : state.m_61147_()) {
            if (p instanceof BooleanProperty b && switch (p.m_61708_()) {
                case "north", "east", "south", "west", "up", "down" -> true;
                default -> false;
            }) {
                state = state.m_61124_(b, true);
            }
        }
        return state;
    }

    /** The "stripped_" variant of the state's block with the matching properties copied
     *  over. Null if the block is already stripped or has no such variant. */
    @Nullable
    private static BlockState stripped(BlockState state) {
        ResourceLocation id = BuiltInRegistries.f_256975_.m_7981_(state.m_60734_());
        if (id.m_135815_().startsWith("stripped_")) {
            return null;
        }

        // The id keeps the namespace and gets a prefixed path: oak_log becomes stripped_oak_log.
        // An unknown id gives null, never a fallback block.
        Block block = BuiltInRegistries.f_256975_.m_6612_(id.m_247449_("stripped_" + id.m_135815_())).orElse(null);

        if (block == null) {
            return null;
        }
        BlockState out = block.m_49966_();
        // Only properties the stripped block also declares are copied (see copy). The rest stay at
        // the stripped block's defaults.
        for (Property<?> p : state.m_61147_()) {
            out = copy(state, out, p);
        }
        return out;
    }

    private static <T extends Comparable<T>> BlockState copy(BlockState from, BlockState to, Property<T> p) {
        return to.m_61138_(p) ? to.m_61124_(p, from.m_61143_(p)) : to;
    }

    /** One quad per direction: the first quad culled on that side, else the last unculled
     *  quad facing it. Slots nothing answers are left null. */
    private static BakedQuad[] faces(BlockState state) {
        BakedModel m = model(state);
        BakedQuad[] out = new BakedQuad[6];
        for (Direction d : DIRS) {
            // The fixed seed makes the chosen quads identical on every call, so a cached Skin does
            // not depend on when it was built.
            List<BakedQuad> list = m.getQuads(state, d, RandomSource.m_216335_(42L), ModelData.EMPTY, null);
            if (!list.isEmpty()) {
                out[d.ordinal()] = list.get(0);
            } else {
                // The unculled list is scanned in full, so the last quad facing d wins.
                for (BakedQuad q : m.getQuads(state, null, RandomSource.m_216335_(42L), ModelData.EMPTY, null)) {
                    if (q.m_111306_() == d) {
                        out[d.ordinal()] = q;
                    }
                }
            }
        }
        return out;
    }

    private static Skin skin(BlockState state) {
        // If this object differs from the one the cache was built against, every cached Skin is
        // dropped before the lookup.
        Object set = Minecraft.m_91087_().m_91304_().m_119409_();
        if (skinsFor != set) {
            SKINS.clear();
            skinsFor = set;
        }
        // buildSkin must not modify SKINS, because ConcurrentHashMap forbids changes to the map
        // from inside computeIfAbsent.
        return SKINS.computeIfAbsent(state, ChopModels::buildSkin);
    }


    private static Skin buildSkin(BlockState state) {
        Direction.Axis axis = axisOf(state);
        // Faces are read from the all-faces variant so that conditionally drawn sides are present.
        BakedQuad[] own = faces(allFaces(state));
        BlockState strip = stripped(state);
        // Without a stripped variant every slot is null, and the block's own faces are used below.
        BakedQuad[] theirs = strip == null ? new BakedQuad[6] : faces(allFaces(strip));
        // The end texture: the positive end along the axis, else the negative one.
        BakedQuad end = own[Direction.m_122390_(Direction.AxisDirection.POSITIVE, axis).ordinal()];
        if (end == null) {
            end = own[Direction.m_122390_(Direction.AxisDirection.NEGATIVE, axis).ordinal()];
        }
        BakedQuad[] out = new BakedQuad[6];
        for (Direction d : DIRS) {
            BakedQuad q = theirs[d.ordinal()];
            if (q == null) {
                // No stripped face: use the block's own, resprited to the end texture on
                // the sides.
                q = own[d.ordinal()];
                // Faces along the axis keep their texture and only side faces are resprited.
                // Without an end quad, the sides keep their original sprite.
                if (q != null && end != null && d.m_122434_() != axis) {
                    q = resprite(q, end.m_173410_());
                }
            }
            out[d.ordinal()] = q;
        }
        return new Skin(out);
    }


    /**
     * Vertex data holds eight ints per vertex: position at 0–2, colour at 3, UV at 4–5 and packed
     * light at 6.
     */
    private static float pos(BakedQuad q, int i, int a) {
        return Float.intBitsToFloat(q.m_111303_()[i * 8 + a]);
    }

    private static float u(BakedQuad q, int i) {
        return Float.intBitsToFloat(q.m_111303_()[i * 8 + 4]);
    }

    private static float v(BakedQuad q, int i) {
        return Float.intBitsToFloat(q.m_111303_()[i * 8 + 5]);
    }

    private static BakedQuad make(BakedQuad q, float[] pos, float[] uv, TextureAtlasSprite sprite, int tint) {
        // The source data is cloned, so the colour, light and other slots carry over and the
        // original quad is not changed.
        int[] vs = q.m_111303_().clone();
        for (int i = 0; i < 4; i++) {
            for (int a = 0; a < 3; a++) {
                vs[i * 8 + a] = Float.floatToRawIntBits(pos[i * 3 + a]);
            }
            vs[i * 8 + 4] = Float.floatToRawIntBits(uv[i * 2]);
            vs[i * 8 + 5] = Float.floatToRawIntBits(uv[i * 2 + 1]);
        }
        return new BakedQuad(vs, tint, q.m_111306_(), sprite, q.m_111307_(), q.hasAmbientOcclusion());
    }

    /** The quad's vertex positions, three floats per vertex. */
    private static float[] positions(BakedQuad q) {
        float[] out = new float[12];
        for (int i = 0; i < 4; i++) {
            for (int a = 0; a < 3; a++) {
                out[i * 3 + a] = pos(q, i, a);
            }
        }
        return out;
    }

    private static BakedQuad resprite(BakedQuad q, TextureAtlasSprite sprite) {
        TextureAtlasSprite old = q.m_173410_();
        float[] uv = new float[8];
        for (int i = 0; i < 4; i++) {
            // UVs are normalised within the old sprite and mapped into the new one. With an old u
            // range of 0.5–0.5625, u 0.53125 gives nu 0.5, which lands at 0.28125 in a sprite
            // spanning 0.25–0.3125.
            float nu = (u(q, i) - old.m_118409_()) / (old.m_118410_() - old.m_118409_());
            float nv = (v(q, i) - old.m_118411_()) / (old.m_118412_() - old.m_118411_());
            uv[i * 2] = sprite.m_118409_() + nu * (sprite.m_118410_() - sprite.m_118409_());
            uv[i * 2 + 1] = sprite.m_118411_() + nv * (sprite.m_118412_() - sprite.m_118411_());
        }
        return make(q, positions(q), uv, sprite, q.m_111305_());
    }

    /** A face quad cropped to the surviving box: each vertex snaps to the box's planes and
     *  its UV is re-projected along the quad's two edges from vertex 0. */
    static BakedQuad crop(BakedQuad q, int box) {
        Direction d = q.m_111306_();
        // plane is the axis ordinal (X 0, Y 1, Z 2), which matches the a index of vertex
        // positions.
        int plane = d.m_122434_().ordinal();
        // The edges run from vertex 0 to vertices 1 and 3. The UV projection assumes a
        // parallelogram with nonzero edges, since l1 and l2 are divisors.
        float[] e1 = {pos(q, 1, 0) - pos(q, 0, 0), pos(q, 1, 1) - pos(q, 0, 1), pos(q, 1, 2) - pos(q, 0, 2)};
        float[] e2 = {pos(q, 3, 0) - pos(q, 0, 0), pos(q, 3, 1) - pos(q, 0, 1), pos(q, 3, 2) - pos(q, 0, 2)};
        float l1 = e1[0] * e1[0] + e1[1] * e1[1] + e1[2] * e1[2];
        float l2 = e2[0] * e2[0] + e2[1] * e2[1] + e2[2] * e2[2];
        float u0 = u(q, 0), v0 = v(q, 0);
        float du1 = u(q, 1) - u0, dv1 = v(q, 1) - v0, du2 = u(q, 3) - u0, dv2 = v(q, 3) - v0;
        float[] out = new float[12];
        float[] uv = new float[8];
        for (int i = 0; i < 4; i++) {
            float[] n = new float[3];
            for (int a = 0; a < 3; a++) {
                // Box bounds are in sixteenths of a block: a bound of 4 becomes 0.25.
                float lo = Cut.lo(box, a) / 16.0F, hi = Cut.hi(box, a) / 16.0F;
                // The face's own axis takes the box side it faces; the other axes take the
                // box side of the half the vertex lies in.
                n[a] = a == plane ? (d.m_122421_() == Direction.AxisDirection.POSITIVE ? hi : lo)
                    : (pos(q, i, a) < 0.5F ? lo : hi);
            }
            // Project the new corner onto the quad's edges to interpolate its UV.
            float dx = n[0] - pos(q, 0, 0), dy = n[1] - pos(q, 0, 1), dz = n[2] - pos(q, 0, 2);
            // s and t are the corner's fractions along e1 and e2. On a unit face with e1 along x,
            // a corner at x 0.25 gives s 0.25 and u = u0 + 0.25 × du1.
            float s = (dx * e1[0] + dy * e1[1] + dz * e1[2]) / l1;
            float t = (dx * e2[0] + dy * e2[1] + dz * e2[2]) / l2;
            for (int a = 0; a < 3; a++) {
                out[i * 3 + a] = n[a];
            }
            uv[i * 2] = u0 + s * du1 + t * du2;
            uv[i * 2 + 1] = v0 + s * dv1 + t * dv2;
        }
        return make(q, out, uv, q.m_173410_(), q.m_111305_());
    }

    /** The quad shifted one block along `by`, without a tint index, with `color` baked into
     *  its vertices when given. */
    private static BakedQuad moved(BakedQuad q, Direction by, int color) {
        float[] p = positions(q);
        for (int i = 0; i < 4; i++) {
            // The neighbour's quad is defined in its own cell's space. Shifting it by one block
            // puts its near-side face on this cell's boundary.
            p[i * 3] += by.m_122429_();
            p[i * 3 + 1] += by.m_122430_();
            p[i * 3 + 2] += by.m_122431_();
        }
        float[] uv = new float[8];
        for (int i = 0; i < 4; i++) {
            uv[i * 2] = u(q, i);
            uv[i * 2 + 1] = v(q, i);
        }
        // Tint index -1 keeps the renderer from tinting again with this cell's colours. The
        // neighbour's colour is baked in below instead.
        BakedQuad out = make(q, p, uv, q.m_173410_(), -1);
        if (color != -1) {
            // Packed RGB is reordered to the vertex colour's ABGR with full alpha: 0x336699
            // becomes 0xFF996633.
            int abgr = 0xFF000000 | (color & 0xFF) << 16 | (color >> 8 & 0xFF) << 8 | (color >> 16 & 0xFF);
            // The colour goes on every vertex.
            for (int i = 0; i < 4; i++) {
                out.m_111303_()[i * 8 + 3] = abgr;
            }
        }
        return out;
    }

    /** One quad of a chopped cell: its cull side, its render types, and whether it belongs
     *  to the cell itself rather than closing a neighbour's face. */
    private record Cell(BakedQuad quad, @Nullable Direction cull, ChunkRenderTypeSet types, boolean core) {
    }

    /**
     * all holds both core and closing quads. types is the union the wrapper reports for the cell.
     */
    private record Cells(List<Cell> all, ChunkRenderTypeSet types) {

        List<BakedQuad> quads(@Nullable Direction side, @Nullable RenderType layer) {
            List<BakedQuad> out = new ArrayList<>();
            for (Cell c : all) {
                // A null layer returns only core quads. A given layer returns every quad, core or
                // closing, whose render types contain it. The cull side must match exactly, null
                // included.
                if (c.cull() != side || (layer == null ? !c.core : !c.types.contains(layer))) {
                    continue;
                }
                out.add(c.quad);
            }
            return out;
        }
    }

    /** Close one opened face with the neighbour's quads facing it, shifted into this cell,
     *  coloured at the neighbour's position and lit from the cavity. */
    private static void closing(BlockAndTintGetter level, BlockPos pos, Direction d, int light, List<Cell> out) {
        BlockPos np = pos.m_121945_(d);
        BlockState n = level.m_8055_(np);
        // Only blocks drawn through a baked model can supply closing quads. Any other shape leaves
        // the opening unclosed.
        if (n.m_60799_() != RenderShape.MODEL) {
            return;
        }
        BakedModel m = model(n);
        ModelData data = m.getModelData(level, np, n, ModelData.EMPTY);
        RandomSource rand = RandomSource.m_216335_(42L);
        ChunkRenderTypeSet types = m.getRenderTypes(n, rand, data);
        // The neighbour's quads culled on the side facing this cell are the ones the cut exposes.
        // Each quad's tint is resolved at the neighbour's position.
        for (BakedQuad q : m.getQuads(n, d.m_122424_(), RandomSource.m_216335_(42L), data, null)) {
            int tint = q.m_111305_();
            int col = tint >= 0 ? Minecraft.m_91087_().m_91298_()
                .m_92577_(n, level, np, tint) : -1;
            // Closing quads have no cull side, so they are drawn even though the neighbour is
            // solid. They are also not core.
            out.add(new Cell(lit(moved(q, d, col), light), null, types, false));
        }
    }

    /** Brightest block and sky light found by walking out of the chopped cells along each
     *  direction, at most six steps past the first. */
    private static int cavityLight(BlockAndTintGetter level, BlockPos pos) {
        int bl = 0;
        int sk = 0;
        for (Direction d : DIRS) {
            // The walk starts one step out and stops at the first unchopped cell or after six more
            // steps. The sample therefore lies at most seven blocks away.
            var m = pos.m_122032_().m_122173_(d);
            for (int i = 0; i < 6 && ChoppedCells.box(m) != Cut.WHOLE; i++) {
                m.m_122173_(d);
            }
            // Block and sky light each take their own maximum over the six directions.
            bl = Math.max(bl, level.m_45517_(LightLayer.BLOCK, m));
            sk = Math.max(sk, level.m_45517_(LightLayer.SKY, m));
        }
        return LightTexture.m_109885_(bl, sk);
    }

    /** Cavity light for a point: the first chopped cell at, below or above it; -1 when none
     *  is chopped. */
    public static int hollowLight(BlockAndTintGetter level, double x, double y, double z) {
        // When nothing is chopped, the position math is skipped.
        if (!ChoppedCells.any()) {
            return -1;
        }
        BlockPos pos = BlockPos.m_274561_(x, y, z);
        // The order matters: the cell itself is checked first, then the one below, then the one
        // above.
        for (BlockPos cell : new BlockPos[] {pos, pos.m_7495_(), pos.m_7494_()}) {
            if (ChoppedCells.box(cell) != Cut.WHOLE) {
                return cavityLight(level, cell);
            }
        }
        return -1;
    }

    /** Cells for one chopped block; cavity light is computed lazily. The render types are
     *  the union of the model's own `own` and those of the closing quads. */
    private static Cells cell(BlockAndTintGetter level, BlockPos pos, BlockState state, int box, ChunkRenderTypeSet own) {
        Skin skin = skin(state);
        List<Cell> out = new ArrayList<>();
        // An empty box draws no faces of its own, but it still closes openings toward intact
        // neighbours.
        boolean empty = Cut.empty(box);
        int cavity = -1;
        for (Direction d : DIRS) {
            int axis = d.m_122434_().ordinal();
            boolean up = d.m_122421_() == Direction.AxisDirection.POSITIVE;
            int next = ChoppedCells.box(pos.m_121945_(d));
            boolean nextCut = next != Cut.WHOLE;
            // A face is closed only when the neighbour is intact and the box leaves this side
            // open. The cavity light is computed at most once per cell and shared with the
            // lighting below.
            if (!nextCut && !Cut.covers(box, axis, up)) {
                if (cavity < 0) {
                    cavity = cavityLight(level, pos);
                }
                closing(level, pos, d, cavity, out);
            }
            if (empty) {
                continue;
            }
            BakedQuad q = skin.faces()[d.ordinal()];
            if (q == null) {
                continue;
            }
            Direction cull = null;
            // Faces flush with the block boundary are dropped when a chopped neighbour's box meets
            // them; otherwise they are culled against the intact neighbour. meets takes this box
            // first when facing positive.
            if (Cut.touches(box, axis, up)) {
                if (nextCut) {
                    // The chopped neighbour meets this face: no face between them.
                    if (up ? Cut.meets(box, next, axis) : Cut.meets(next, box, axis)) {
                        continue;
                    }
                } else {
                    // On the block boundary against an unchopped neighbour: cull on that side.
                    cull = d;
                }
            }
            BakedQuad c = crop(q, box);
            // Faces inside the block or against a chopped neighbour take the cavity's light.
            if (!Cut.touches(box, axis, up) || nextCut) {
                if (cavity < 0) {
                    cavity = cavityLight(level, pos);
                }
                c = lit(c, cavity);
            }
            out.add(new Cell(c, cull, own, true));
        }
        // own is always part of the union, even when the cell list is empty.
        List<ChunkRenderTypeSet> sets = new ArrayList<>();
        sets.add(own);
        for (Cell c : out) {
            sets.add(c.types());
        }
        return new Cells(out, ChunkRenderTypeSet.union(sets));
    }

    /** Name of the particle sprite of the block at pos. */
    public static String chipSprite(BlockAndTintGetter level, BlockPos pos) {
        BlockState state = level.m_8055_(pos);
        BakedModel m = model(state);
        // The data passes through the wrapper, so a chopped block reports its stripped variant's
        // particle.
        return m.getParticleIcon(m.getModelData(level, pos, state, ModelData.EMPTY))
            .m_245424_().m_246162_().toString();
    }

    /** Widest x or z extent of any quad in the chopped model, in blocks; -1 when the block
     *  has no cells. */
    public static float coreSpan(BlockAndTintGetter level, BlockPos pos) {
        BlockState state = level.m_8055_(pos);
        BakedModel m = model(state);
        ModelData data = m.getModelData(level, pos, state, ModelData.EMPTY);
        // No CELLS means the block is intact or its model is not wrapped.
        if (!data.has(CELLS)) {
            return -1;
        }
        float span = 0;
        for (Direction side : new Direction[]{null, Direction.DOWN, Direction.UP, Direction.NORTH,
            Direction.SOUTH, Direction.WEST, Direction.EAST}) {
            // A null layer makes Cells return core quads only, so closing quads never widen the
            // span. For example, a box spanning 4 to 12 in x gives 0.5.
            for (BakedQuad q : m.getQuads(state, side, RandomSource.m_216335_(42L), data, null)) {
                // a takes 0 then 2, so only x and z are measured.
                for (int a = 0; a < 3; a += 2) {
                    float lo = 9, hi = -9;
                    for (int i = 0; i < 4; i++) {
                        lo = Math.min(lo, pos(q, i, a));
                        hi = Math.max(hi, pos(q, i, a));
                    }
                    span = Math.max(span, hi - lo);
                }
            }
        }
        return span;
    }

    /** Copy with each light channel raised to at least `light`'s, ambient occlusion off. */
    private static BakedQuad lit(BakedQuad q, int light) {
        int[] vs = q.m_111303_().clone();
        // Packed light keeps block light in the low 16 bits and sky light in the high 16. Each
        // channel is raised separately and never lowered.
        int bl = light & 0xFFFF;
        int sl = light >>> 16;
        for (int i = 0; i < 4; i++) {
            int old = vs[i * 8 + 6];
            vs[i * 8 + 6] = Math.max(old & 0xFFFF, bl) | Math.max(old >>> 16, sl) << 16;
        }
        return new BakedQuad(vs, q.m_111305_(), q.m_111306_(), q.m_173410_(), q.m_111307_(), false);
    }

    private static final class Chopped extends BakedModelWrapper<BakedModel> {

        Chopped(BakedModel wrapped) {
            super(wrapped);
        }

        @Override
        public ModelData getModelData(BlockAndTintGetter level, BlockPos pos, BlockState state, ModelData data) {
            // The wrapped model's data comes first, so its own properties survive into the derived
            // data.
            data = super.getModelData(level, pos, state, data);
            int box = ChoppedCells.box(pos);
            if (box == Cut.WHOLE) {
                return data; // intact: the wrapped model draws as is
            }
            // Render types of the unchopped model; the cells add those of their closing quads.
            ChunkRenderTypeSet own = super.getRenderTypes(state, RandomSource.m_216335_(42L), data);
            ModelData.Builder out = data.derive().with(CELLS, ChopModels.cell(level, pos, state, box, own));
            // Chips use the stripped variant's particle.
            BlockState strip = ChopModels.stripped(state);
            if (strip != null) {
                out.with(CHIPS, ChopModels.model(strip).getParticleIcon(ModelData.EMPTY));
            }
            return out.build();
        }

        /** The stripped variant's particle when chopped, else the wrapped model's. */
        @Override
        public TextureAtlasSprite getParticleIcon(ModelData data) {
            TextureAtlasSprite chips = data.get(CHIPS);
            return chips != null ? chips : super.getParticleIcon(data);
        }

        @Override
        public List<BakedQuad> getQuads(@Nullable BlockState state, @Nullable Direction side, RandomSource rand,
                                        ModelData data, @Nullable RenderType layer) {
            Cells c = data.get(CELLS);
            // Without CELLS the wrapped model draws unchanged. With CELLS, rand is unused and only
            // the cells are returned.
            return c == null ? super.getQuads(state, side, rand, data, layer) : c.quads(side, layer);
        }

        @Override
        public ChunkRenderTypeSet getRenderTypes(BlockState state, RandomSource rand, ModelData data) {
            Cells c = data.get(CELLS);
            return c == null ? super.getRenderTypes(state, rand, data) : c.types();
        }
    }

}
