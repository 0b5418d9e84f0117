// Stand-in for the NeoForge loader: registers a mod's payload types with their codecs and handlers, for each direction.
package net.neoforged.neoforge.network.registration;

import io.netty.buffer.Unpooled;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public final class PayloadRegistrar {
    private record Kind(StreamCodec<FriendlyByteBuf, ?> codec, IPayloadHandler<?> handler) {}

    private static final Map<ResourceLocation, Kind> TO_SERVER = new HashMap<>();
    private static final Map<ResourceLocation, Kind> TO_CLIENT = new HashMap<>();
    /** A registrar of payloads under a version both sides must have (the in-process client has the same mods). */
    public PayloadRegistrar(String version) {}

    /** Clients without these payloads may connect too (the stand-in's client has them all). */
    public PayloadRegistrar optional() { return this; }

    public <T extends CustomPacketPayload> PayloadRegistrar playToServer(CustomPacketPayload.Type<T> type, StreamCodec<FriendlyByteBuf, T> codec,
                                                                          IPayloadHandler<T> handler) {
        TO_SERVER.put(type.id(), new Kind(codec, handler));
        return this;
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToClient(CustomPacketPayload.Type<T> type, StreamCodec<FriendlyByteBuf, T> codec,
                                                                          IPayloadHandler<T> handler) {
        TO_CLIENT.put(type.id(), new Kind(codec, handler));
        return this;
    }

    /** The payload types the server receives. */
    public static Set<ResourceLocation> serverbound() { return TO_SERVER.keySet(); }

    /** The payload types a client can receive, which it announces when it joins. */
    public static Set<ResourceLocation> clientbound() { return TO_CLIENT.keySet(); }

    /** The payload as the other end reads it back from the bytes its codec writes. */
    @SuppressWarnings("unchecked")
    public static CustomPacketPayload copy(CustomPacketPayload payload, boolean toClient) {
        Kind kind = (toClient ? TO_CLIENT : TO_SERVER).get(payload.type().id());
        if (kind == null) throw new IllegalArgumentException("Payload type " + payload.type().id() + " is not registered");
        StreamCodec<FriendlyByteBuf, CustomPacketPayload> codec = (StreamCodec<FriendlyByteBuf, CustomPacketPayload>) kind.codec();
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        codec.encode(buf, payload);
        return codec.decode(buf);
    }

    /** Runs the handler of a payload that arrived; one nobody handles is dropped. */
    @SuppressWarnings("unchecked")
    public static void receive(CustomPacketPayload payload, boolean onClient, IPayloadContext context) {
        Kind kind = (onClient ? TO_CLIENT : TO_SERVER).get(payload.type().id());
        if (kind != null) ((IPayloadHandler<CustomPacketPayload>) kind.handler()).handle(payload, context);
    }
}
