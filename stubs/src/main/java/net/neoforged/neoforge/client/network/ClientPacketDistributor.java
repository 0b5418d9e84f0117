// Stand-in for the NeoForge loader: sends payloads to the server, written and read back through their codecs.
package net.neoforged.neoforge.client.network;

import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.network.protocol.common.custom.ServerboundCustomPayloadPacket;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class ClientPacketDistributor {
    private ClientPacketDistributor() {}

    public static void sendToServer(CustomPacketPayload payload) {
        Minecraft.getInstance().getConnection().sendToServer(new ServerboundCustomPayloadPacket(PayloadRegistrar.copy(payload, false)));
    }
}
