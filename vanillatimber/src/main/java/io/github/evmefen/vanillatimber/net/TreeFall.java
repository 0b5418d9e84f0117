/*
 * Turns a Tree into a compact payload and back. of walks the parts once, dropping air. It builds a
 * palette of distinct states in first-seen order and writes four ints per kept block. write and
 * read must visit the fields in exactly the same order. Offsets travel as zigzag varints, flag
 * arrays are packed by bits and unbits, and probe is shifted by one so that -1 goes over as 0.
 */
package io.github.evmefen.vanillatimber.net;

import io.github.evmefen.vanillatimber.core.FallSpec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.network.codec.StreamCodec;
import io.github.evmefen.vanillatimber.platform.Platform;
import io.github.evmefen.vanillatimber.server.Tree;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A falling tree: its fall parameters, ring flags, a block-state palette and
 * four ints per block (x, y, z relative to {@code origin}, then
 * palette index &lt;&lt; 2 | landing-ring bit 2 | leaf bit 1).
 */
public record TreeFall(int id, BlockPos origin, int px, int py, int pz, int bin, FallSpec spec, boolean[] logRings,
        boolean[] landed, int step, int probe, List<BlockState> palette, int[] cells, boolean poof)
        implements CustomPacketPayload {
    public static final Type<TreeFall> TYPE =
            new Type<>(new ResourceLocation("vanilla_timber", "tree_fall"));

    public static final StreamCodec<FriendlyByteBuf, TreeFall> CODEC = StreamCodec.of(TreeFall::write, TreeFall::read);

    @Override
    public Type<TreeFall> type() { return TYPE; }

    /** Number of blocks carried. */
    public int blocks() { return cells.length / 4; }

    /**
     * Builds the payload from a tree, skipping air parts. When {@code step} is 0,
     * {@code probe} is the first block other than the anchor, else -1.
     */
    public static TreeFall of(int id, Tree tree, int step, boolean[] landed, int[] landRing, boolean poof) {
        // The map matches states by reference, so two equal but separate state objects would each
        // get their own palette slot.
        Map<BlockState, Integer> index = new IdentityHashMap<>();
        List<BlockState> palette = new ArrayList<>();
        List<Tree.Part> parts = tree.parts();
        // Sized for every part. Air parts leave the tail unused, and it is trimmed at the end.
        int[] cells = new int[parts.size() * 4];
        int n = 0;
        int probe = -1;
        BlockPos o = tree.origin();
        // pi counts every part, air included, so landRing is indexed by position in parts. n
        // counts only the ints of kept blocks.
        int pi = -1;
        for (Tree.Part p : parts) {
            pi++;
            if (p.state().m_60795_()) continue;
            // probe is a block index, not a part index. For parts anchor, air, log at step 0: the
            // anchor is block 0, the air is skipped, and the log gets probe 4 / 4 = 1.
            if (step == 0 && probe < 0 && !p.pos().equals(tree.anchor())) probe = n / 4;
            Integer i = index.get(p.state());
            if (i == null) {
                i = palette.size();
                index.put(p.state(), i);
                palette.add(p.state());
            }
            cells[n++] = p.pos().m_123341_() - o.m_123341_();
            cells[n++] = p.pos().m_123342_() - o.m_123342_();
            cells[n++] = p.pos().m_123343_() - o.m_123343_();
            // For example, palette index 3, a landRing entry of 0 and a leaf give 3 << 2 | 2 | 1 =
            // 15. A negative entry, an index past the array or a null landRing leaves bit 2 clear.
            cells[n++] = i.intValue() << 2
                    | (landRing != null && pi < landRing.length && landRing[pi] >= 0 ? 2 : 0)
                    | (p.leaf() ? 1 : 0);
        }
        return new TreeFall(id, o, tree.px(), tree.py(), tree.pz(), tree.bin(), tree.spec(), tree.logRings(), landed, step,
                probe, palette, n == cells.length ? cells : Arrays.copyOf(cells, n), poof);
    }

    public static boolean canSend(ServerPlayer player) {
        // Asks the platform layer whether this player's connection accepts this payload type.
        return Platform.get().canSend(player, TYPE);
    }

    public void send(ServerPlayer player) {
        Platform.get().send(player, this);
    }

    private static void write(FriendlyByteBuf buf, TreeFall f) {
        buf.m_130130_(f.id);
        buf.m_130064_(f.origin);
        buf.writeInt(f.px);
        buf.writeInt(f.py);
        buf.writeInt(f.pz);
        // Written as one byte and read back unsigned, so only bin values 0 to 255 come through
        // unchanged.
        buf.writeByte(f.bin);
        FallSpec s = f.spec;
        buf.m_130130_(s.h());
        buf.writeDouble(s.hit());
        buf.m_130130_(s.dur());
        buf.writeDouble(s.amp());
        buf.m_130130_(s.km());
        buf.writeDouble(s.fd());
        buf.m_130130_(s.ft());
        buf.m_130130_(s.dr());
        buf.m_130130_(s.rs());
        // landed shares the ring count of logRings
        buf.m_130130_(f.logRings.length);
        // Only the length of logRings goes on the wire. landed must have that same length, or the
        // reader misreads every later field.
        bits(buf, f.logRings);
        bits(buf, f.landed);
        buf.writeBoolean(f.poof);
        buf.m_130130_(f.step);
        // The -1 for "no probe" is sent as 0, and read subtracts the one again.
        buf.m_130130_(f.probe + 1);
        buf.m_130130_(f.palette.size());
        for (BlockState st : f.palette) buf.m_130130_(Block.m_49956_(st));
        // The block count is sent, not cells.length, and read multiplies it by four.
        buf.m_130130_(f.blocks());
        for (int i = 0; i < f.cells.length; i += 4) {
            zig(buf, f.cells[i]);
            zig(buf, f.cells[i + 1]);
            zig(buf, f.cells[i + 2]);
            buf.m_130130_(f.cells[i + 3]);
        }
    }

    private static TreeFall read(FriendlyByteBuf buf) {
        int id = buf.m_130242_();
        BlockPos origin = buf.m_130135_();
        int px = buf.readInt();
        int py = buf.readInt();
        int pz = buf.readInt();
        int bin = buf.readUnsignedByte();
        int h = buf.m_130242_();
        double hit = buf.readDouble();
        int dur = buf.m_130242_();
        double amp = buf.readDouble();
        int km = buf.m_130242_();
        double fd = buf.readDouble();
        int ft = buf.m_130242_();
        int dr = buf.m_130242_();
        int rs = buf.m_130242_();
        FallSpec spec = new FallSpec(h, hit, dur, amp, km, fd, ft, dr, rs);
        boolean[] rings = new boolean[buf.m_130242_()];
        boolean[] landed = new boolean[rings.length];
        unbits(buf, rings);
        unbits(buf, landed);
        boolean poof = buf.readBoolean();
        int step = buf.m_130242_();
        int probe = buf.m_130242_() - 1;
        int np = buf.m_130242_();
        List<BlockState> palette = new ArrayList<>(np);
        for (int i = 0; i < np; i++) palette.add(Block.m_49803_(buf.m_130242_()));
        int nb = buf.m_130242_();
        int[] cells = new int[nb * 4];
        for (int i = 0; i < cells.length; i += 4) {
            cells[i] = unzig(buf);
            cells[i + 1] = unzig(buf);
            cells[i + 2] = unzig(buf);
            cells[i + 3] = buf.m_130242_();
        }
        return new TreeFall(id, origin, px, py, pz, bin, spec, rings, landed, step, probe, palette, cells, poof);
    }

    /** Writes flags eight to a byte, lowest bit first. */
    private static void bits(FriendlyByteBuf buf, boolean[] v) {
        // Writes ceil(length / 8) bytes. Ten flags take two bytes, and the second byte holds flags
        // 8 and 9 in bits 0 and 1, with the other bits zero.
        for (int i = 0; i < v.length; i += 8) {
            int b = 0;
            for (int j = 0; j < 8 && i + j < v.length; j++) if (v[i + j]) b |= 1 << j;
            buf.writeByte(b);
        }
    }

    private static void unbits(FriendlyByteBuf buf, boolean[] v) {
        for (int i = 0; i < v.length; i += 8) {
            int b = buf.readUnsignedByte();
            // Reads as many bytes as bits wrote and ignores padding bits past the end of the
            // array.
            for (int j = 0; j < 8 && i + j < v.length; j++) v[i + j] = (b >> j & 1) != 0;
        }
    }

    /** Zigzag varint, so small negative offsets stay short. */
    private static void zig(FriendlyByteBuf buf, int v) {
        // Maps 0, -1, 1, -2 to 0, 1, 2, 3. The left shift doubles the value, and v >> 31 is all
        // ones only for negatives, which flips every bit.
        buf.m_130130_((v << 1) ^ (v >> 31));
    }

    private static int unzig(FriendlyByteBuf buf) {
        int v = buf.m_130242_();
        // Undoes zig: 3 gives 1 ^ -1 = -2, and 2 gives 1 ^ 0 = 1.
        return (v >>> 1) ^ -(v & 1);
    }
}
