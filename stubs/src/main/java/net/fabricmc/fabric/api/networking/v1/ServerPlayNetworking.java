// Stand-in for Fabric API: sends a payload to a player's client, written and read back through its registered
// codec as the connection would.
package net.fabricmc.fabric.api.networking.v1;

import io.netty.buffer.Unpooled;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.ClientboundCustomPayloadPacket;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

public final class ServerPlayNetworking {
    private ServerPlayNetworking() {}

    public static void send(ServerPlayer player, CustomPacketPayload payload) {
        StreamCodec<FriendlyByteBuf, CustomPacketPayload> codec = PayloadTypeRegistry.playS2C().codec(payload.type().id());
        if (codec == null) throw new IllegalArgumentException("Payload type " + payload.type().id() + " is not registered");
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        codec.encode(buf, payload);
        player.connection.send(new ClientboundCustomPayloadPacket(codec.decode(buf)));
    }
}
