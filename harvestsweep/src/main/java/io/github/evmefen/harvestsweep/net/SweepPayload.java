package io.github.evmefen.harvestsweep.net;

import io.github.evmefen.harvestsweep.HarvestSweep;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * A sweep as the server runs it, sent to the players nearby: who swept with which hand, the swing and its
 * first contact in ticks, the band's direction and side, and the cut cells around {@code origin}.
 * {@code single} is a cut by an empty hand, one cell and no swing of a hoe.
 */
public record SweepPayload(int sweeper, boolean single, boolean mainHand, int swing, int contact, int dir,
                           boolean fromRight, BlockPos origin, List<Cell> cells) implements CustomPacketPayload {
    public static final Type<SweepPayload> TYPE = new Type<>(HarvestSweep.id("sweep"));

    public static final StreamCodec<FriendlyByteBuf, SweepPayload> CODEC = StreamCodec.of(
            (buf, p) -> {
                buf.writeVarInt(p.sweeper).writeBoolean(p.single).writeBoolean(p.mainHand).writeVarInt(p.swing)
                        .writeVarInt(p.contact).writeVarInt(p.dir).writeBoolean(p.fromRight).writeBlockPos(p.origin)
                        .writeVarInt(p.cells.size());
                for (Cell c : p.cells) buf.writeByte(c.dx).writeByte(c.dy).writeByte(c.dz).writeVarInt(c.delay);
            },
            buf -> {
                int sweeper = buf.readVarInt();
                boolean single = buf.readBoolean(), mainHand = buf.readBoolean();
                int swing = buf.readVarInt(), contact = buf.readVarInt(), dir = buf.readVarInt();
                boolean fromRight = buf.readBoolean();
                BlockPos origin = buf.readBlockPos();
                List<Cell> cells = new ArrayList<>();
                for (int n = buf.readVarInt(); n > 0; n--)
                    cells.add(new Cell(buf.readByte(), buf.readByte(), buf.readByte(), buf.readVarInt()));
                return new SweepPayload(sweeper, single, mainHand, swing, contact, dir, fromRight, origin, cells);
            });

    /** A cut cell: its offset from the origin (a byte each) and the ticks after the start at which it is cut. */
    public record Cell(int dx, int dy, int dz, int delay) {}

    public BlockPos pos(Cell c) {
        return origin.offset(c.dx, c.dy, c.dz);
    }

    @Override
    public Type<SweepPayload> type() {
        return TYPE;
    }
}
