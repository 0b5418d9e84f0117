// Stand-in for Fabric API: the client's receivers of the payloads the server sends.
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.custom.ServerboundCustomPayloadPacket;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public final class ClientPlayNetworking {
    private static final Map<ResourceLocation, PlayPayloadHandler<?>> RECEIVERS = new HashMap<>();

    private ClientPlayNetworking() {}

    /** False when the type has a receiver already. */
    public static <T extends CustomPacketPayload> boolean registerGlobalReceiver(CustomPacketPayload.Type<T> type, PlayPayloadHandler<T> handler) {
        return RECEIVERS.putIfAbsent(type.id(), handler) == null;
    }

    /** Whether the client has a receiver for the type. */
    public static boolean receives(ResourceLocation id) { return RECEIVERS.containsKey(id); }

    /** Whether the server takes payloads of the type (it has a receiver for it). */
    public static boolean canSend(CustomPacketPayload.Type<?> type) { return ServerPlayNetworking.receives(type.id()); }

    /** Sends the payload to the server, written and read back through its codec. */
    public static void send(CustomPacketPayload payload) {
        Minecraft.getInstance().getConnection().sendToServer(
                new ServerboundCustomPayloadPacket(ServerPlayNetworking.copy(PayloadTypeRegistry.playC2S(), payload)));
    }

    /** Hands a received payload to its receiver, on the client's thread; a payload nobody receives is dropped. */
    @SuppressWarnings("unchecked")
    public static void receive(Minecraft client, CustomPacketPayload payload) {
        PlayPayloadHandler<CustomPacketPayload> handler = (PlayPayloadHandler<CustomPacketPayload>) RECEIVERS.get(payload.type().id());
        if (handler != null) handler.receive(payload, () -> client);
    }

    public interface PlayPayloadHandler<T extends CustomPacketPayload> {
        void receive(T payload, Context context);
    }

    public interface Context {
        Minecraft client();
    }
}
