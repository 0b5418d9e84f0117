/*
 * Client half of the Forge setup, run from ForgeEntry's constructor after the channel exists.
 * register gives TimberClient this instance as its platform, registers ChopModels and the config
 * screen factory, and forwards login, logout and client level ticks to TimberClient. Both send
 * methods use ForgeEntry's static channel.
 */
package io.github.evmefen.vanillatimber.platform.forge;

import io.github.evmefen.vanillatimber.client.ChopModels;
import io.github.evmefen.vanillatimber.client.ConfigHook;
import io.github.evmefen.vanillatimber.client.TimberClient;
import io.github.evmefen.vanillatimber.platform.Platform;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraftforge.client.ConfigScreenHandler;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.network.PacketDistributor;

final class ForgeClientEntry implements Platform.Client {

    private ForgeClientEntry() {}

    static void register() {
        // TimberClient gets the platform before any of the listeners below can call into it.
        TimberClient.init(new ForgeClientEntry());
        ChopModels.register();
        ModLoadingContext.get().registerExtensionPoint(ConfigScreenHandler.ConfigScreenFactory.class,
                () -> new ConfigScreenHandler.ConfigScreenFactory(screen -> ConfigHook.create(screen)));
        ClientPlayerNetworkEvent.LoggingIn.BUS.addListener(event -> TimberClient.joined());
        ClientPlayerNetworkEvent.LoggingOut.BUS.addListener(event -> TimberClient.left());
        // The level tick event also fires for server levels, so only ClientLevel instances reach
        // levelTick.
        TickEvent.LevelTickEvent.Post.BUS.addListener(event -> {
            if (event.level() instanceof ClientLevel level) {
                TimberClient.levelTick(level);
            }
        });
    }

    @Override
    public boolean canSendToServer(final CustomPacketPayload.Type<?> type) {
        final ClientPacketListener connection = Minecraft.getInstance().getConnection();
        // False with no connection, or when the server lacks the optional channel, so callers can
        // skip sending in either case.
        return connection != null && ForgeEntry.channel.isRemotePresent(connection.getConnection());
    }

    @Override
    public void sendToServer(final CustomPacketPayload payload) {
        // Sends on the shared channel to the connected server; whether the server has the channel
        // is answered separately by canSendToServer.
        ForgeEntry.channel.send(payload, PacketDistributor.SERVER.noArg());
    }
}
