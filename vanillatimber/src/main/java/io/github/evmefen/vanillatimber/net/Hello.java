/*
 * Carries a single protocol version number, written with m_130130_ and read back with m_130242_.
 */
package io.github.evmefen.vanillatimber.net;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.network.codec.StreamCodec;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;

/** Greeting carrying the protocol version. */
public record Hello(int version) implements CustomPacketPayload {
    /** Current protocol version. */
    public static final int VERSION = 4;

    /**
     * Both sides look the payload up by this vanilla_timber:hello id, so it has to match on each
     * end.
     */
    public static final Type<Hello> TYPE =
            new Type<>(new ResourceLocation("vanilla_timber", "hello"));

    public static final StreamCodec<FriendlyByteBuf, Hello> CODEC = StreamCodec.of(
            (buf, h) -> buf.m_130130_(h.version()),
            buf -> new Hello(buf.m_130242_()));

    @Override
    public Type<Hello> type() { return TYPE; }
}
