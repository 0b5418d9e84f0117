/*
 * Carries a reset flag and parallel arrays of long cells and int box values. The writer sends the
 * flag, the entry count, then each cell followed by its box. The reader follows the same order to
 * rebuild both arrays.
 */
package io.github.evmefen.vanillatimber.net;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.network.codec.StreamCodec;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;

/**
 * Cells of a cut with a box value each; {@code reset} marks a replacing
 * packet. Reading is capped at 65536 entries.
 */
public record ChopCells(boolean reset, long[] cells, int[] boxes) implements CustomPacketPayload {
    public static final Type<ChopCells> TYPE =
            new Type<>(new ResourceLocation("vanilla_timber", "chop_cells"));

    public static final StreamCodec<FriendlyByteBuf, ChopCells> CODEC = StreamCodec.of(
            (buf, m) -> {
                buf.writeBoolean(m.reset());
                // boxes is read with the same index as cells, so it must be at least as long as
                // cells or writing throws.
                buf.m_130130_(m.cells().length);
                for (int i = 0; i < m.cells().length; i++) {
                    buf.writeLong(m.cells()[i]);
                    buf.m_130130_(m.boxes()[i]);
                }
            },
            buf -> {
                boolean reset = buf.readBoolean();
                // A larger count from the wire is cut to 65536, so the arrays allocated below stay
                // bounded.
                int n = Math.min(buf.m_130242_(), 65536);
                long[] cells = new long[n];
                int[] boxes = new int[n];
                for (int i = 0; i < n; i++) {
                    cells[i] = buf.readLong();
                    boxes[i] = buf.m_130242_();
                }
                return new ChopCells(reset, cells, boxes);
            });

    @Override
    public Type<ChopCells> type() { return TYPE; }
}
