// Stand-in for Fabric API: sends a payload to a player's client, written and read back through its registered
// codec as the connection would, and hands the payloads clients send to the server's receivers.
package net.fabricmc.fabric.api.networking.v1;

import io.netty.buffer.Unpooled;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.ClientboundCustomPayloadPacket;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public final class ServerPlayNetworking {
    private static final Map<ResourceLocation, PlayPayloadHandler<?>> RECEIVERS = new HashMap<>();

    private ServerPlayNetworking() {}

    public static void send(ServerPlayer player, CustomPacketPayload payload) {
        player.connection.send(new ClientboundCustomPayloadPacket(copy(PayloadTypeRegistry.playS2C(), payload)));
    }

    /** The payload as the other end reads it back from the bytes its codec writes. */
    public static CustomPacketPayload copy(PayloadTypeRegistry registry, CustomPacketPayload payload) {
        StreamCodec<FriendlyByteBuf, CustomPacketPayload> codec = registry.codec(payload.type().id());
        if (codec == null) throw new IllegalArgumentException("Payload type " + payload.type().id() + " is not registered");
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        codec.encode(buf, payload);
        return codec.decode(buf);
    }

    /** Whether the player's client can receive the type: it has a receiver for it (the client is in this process). */
    public static boolean canSend(ServerPlayer player, CustomPacketPayload.Type<?> type) { return ClientPlayNetworking.receives(type.id()); }

    /** Whether the server has a receiver for the type. */
    public static boolean receives(ResourceLocation id) { return RECEIVERS.containsKey(id); }

    /** False when the type has a receiver already. */
    public static <T extends CustomPacketPayload> boolean registerGlobalReceiver(CustomPacketPayload.Type<T> type, PlayPayloadHandler<T> handler) {
        return RECEIVERS.putIfAbsent(type.id(), handler) == null;
    }

    /** Hands a payload a client sent to its receiver; a payload nobody receives is dropped. */
    @SuppressWarnings("unchecked")
    public static void receive(ServerPlayer player, CustomPacketPayload payload) {
        PlayPayloadHandler<CustomPacketPayload> handler = (PlayPayloadHandler<CustomPacketPayload>) RECEIVERS.get(payload.type().id());
        if (handler != null) handler.receive(payload, new Context() {
            @Override public MinecraftServer server() { return player.server; }
            @Override public ServerPlayer player() { return player; }
        });
    }

    public interface PlayPayloadHandler<T extends CustomPacketPayload> {
        void receive(T payload, Context context);
    }

    public interface Context {
        MinecraftServer server();

        ServerPlayer player();
    }
}
