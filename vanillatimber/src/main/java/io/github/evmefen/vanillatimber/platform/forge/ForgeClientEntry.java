/*
 * Wires the client half of the mod into Forge. register hands an instance to TimberClient as its
 * Platform.Client, adds chop models on the mod bus, installs a config screen factory backed by
 * ConfigHook, and forwards login, logout and level-tick events to TimberClient. The received
 * overloads are the targets of ForgeEntry's three server-to-client message handlers and pass each
 * message straight to TimberClient. Sending goes through the SimpleChannel that ForgeEntry builds
 * in its constructor, so that channel must be set before any send.
 */
package io.github.evmefen.vanillatimber.platform.forge;

import io.github.evmefen.vanillatimber.client.ChopModels;
import io.github.evmefen.vanillatimber.client.ConfigHook;
import io.github.evmefen.vanillatimber.client.TimberClient;
import io.github.evmefen.vanillatimber.net.ChopCells;
import io.github.evmefen.vanillatimber.net.Settings;
import io.github.evmefen.vanillatimber.net.TreeFall;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import io.github.evmefen.vanillatimber.platform.Platform;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraftforge.client.ConfigScreenHandler;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

/** Client-only registrations, called only on the client dist. */
final class ForgeClientEntry implements Platform.Client {

    private ForgeClientEntry() {}

    static void register() {
        TimberClient.init(new ForgeClientEntry());
        ChopModels.register(FMLJavaModLoadingContext.get().getModEventBus());
        ModLoadingContext.get().registerExtensionPoint(
                ConfigScreenHandler.ConfigScreenFactory.class,
                () -> new ConfigScreenHandler.ConfigScreenFactory((mc, parent) -> ConfigHook.create(parent)));

        MinecraftForge.EVENT_BUS.addListener((ClientPlayerNetworkEvent.LoggingIn e) -> TimberClient.joined());
        MinecraftForge.EVENT_BUS.addListener((ClientPlayerNetworkEvent.LoggingOut e) -> TimberClient.left());
        MinecraftForge.EVENT_BUS.addListener((TickEvent.LevelTickEvent e) -> {
            // Level ticks fire for every level and in both phases; only the END phase of a
            // ClientLevel reaches TimberClient, so each client level tick calls it once.
            if (e.phase == TickEvent.Phase.END && e.level instanceof ClientLevel l) {
                TimberClient.levelTick(l);
            }
        });
    }

    static void received(TreeFall msg) {
        TimberClient.received(msg);
    }

    static void received(Settings msg) {
        TimberClient.received(msg);
    }

    static void received(ChopCells msg) {
        TimberClient.received(msg);
    }

    @Override
    public boolean canSendToServer(CustomPacketPayload.Type<?> type) {
        // The listener can be null when no connection exists, and then this returns false so
        // nothing is sent.
        ClientPacketListener c = Minecraft.m_91087_().m_91403_();
        return c != null && ForgeEntry.channel.isRemotePresent(c.m_104910_());
    }

    @Override
    public void sendToServer(CustomPacketPayload payload) {
        ForgeEntry.channel.sendToServer(payload);
    }
}
