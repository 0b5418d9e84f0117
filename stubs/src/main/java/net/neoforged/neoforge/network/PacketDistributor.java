// Stand-in for the NeoForge loader: sends payloads to clients, written and read back through their codecs.
package net.neoforged.neoforge.network;

import net.minecraft.network.protocol.common.custom.ClientboundCustomPayloadPacket;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class PacketDistributor {
    private PacketDistributor() {}

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload... payloads) {
        for (CustomPacketPayload p : payloads) player.connection.send(new ClientboundCustomPayloadPacket(PayloadRegistrar.copy(p, true)));
    }
}
