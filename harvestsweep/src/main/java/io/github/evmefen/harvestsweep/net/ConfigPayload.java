/*
 * Carries the server's sweep settings to the client as a custom payload, with twelve fields
 * written in a fixed order by the codec's encoder and read back in that same order by its decoder.
 */
package io.github.evmefen.harvestsweep.net;

import io.github.evmefen.harvestsweep.HarvestSweep;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** The server's sweep rules, sent to each player who joins (see {@link io.github.evmefen.harvestsweep.Config}). */
public record ConfigPayload(boolean sweep, boolean sugarCane, boolean cactus, boolean bamboo, boolean farmItems,
                            int cooldownTicks, int[] width, int[] depth, int yRange, boolean originFeet,
                            float strikeStart, float strikeEnd) implements CustomPacketPayload {
    /**
     * The id under which both sides register the codec and route received payloads.
     */
    public static final Type<ConfigPayload> TYPE = new Type<>(HarvestSweep.id("config"));

    /**
     * Encoder and decoder must list the fields in identical order with matching types: booleans go
     * as one byte, ints as VarInts, the width and depth arrays as a VarInt length followed by
     * VarInts, and floats as four bytes; a new field belongs at the same place on both sides.
     */
    public static final StreamCodec<FriendlyByteBuf, ConfigPayload> CODEC = StreamCodec.of(
            (buf, c) -> buf.writeBoolean(c.sweep).writeBoolean(c.sugarCane).writeBoolean(c.cactus)
                    .writeBoolean(c.bamboo).writeBoolean(c.farmItems).writeVarInt(c.cooldownTicks)
                    .writeVarIntArray(c.width).writeVarIntArray(c.depth).writeVarInt(c.yRange)
                    .writeBoolean(c.originFeet).writeFloat(c.strikeStart).writeFloat(c.strikeEnd),
            buf -> new ConfigPayload(buf.readBoolean(), buf.readBoolean(), buf.readBoolean(), buf.readBoolean(),
                    buf.readBoolean(), buf.readVarInt(), buf.readVarIntArray(), buf.readVarIntArray(), buf.readVarInt(),
                    buf.readBoolean(), buf.readFloat(), buf.readFloat()));

    @Override
    public Type<ConfigPayload> type() {
        return TYPE;
    }
}
