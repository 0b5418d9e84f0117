/*
 * Client-side NeoForge wiring. The constructor hands itself to TimberClient as the client
 * platform, registers models and a config screen factory on the mod bus, and routes login, logout
 * and post-tick level events from the game bus into TimberClient. The two send methods let shared
 * client code check that the server agreed to a payload channel before sending on it.
 */
package io.github.evmefen.vanillatimber.platform.neoforge;

import io.github.evmefen.vanillatimber.client.ChopModels;
import io.github.evmefen.vanillatimber.client.ConfigHook;
import io.github.evmefen.vanillatimber.client.TimberClient;
import io.github.evmefen.vanillatimber.platform.Platform;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

/** Client-side entry point for the NeoForge jar. */
@Mod(value = "vanilla_timber", dist = Dist.CLIENT)
public final class NeoForgeClientEntry implements Platform.Client {

    public NeoForgeClientEntry(IEventBus modBus, ModContainer container) {
        // Init runs before any listener is added, so TimberClient has its platform before the
        // first event can reach it.
        TimberClient.init(this);
        ChopModels.register(modBus);

        container.registerExtensionPoint(IConfigScreenFactory.class,
                (c, parent) -> ConfigHook.create(parent));

        NeoForge.EVENT_BUS.addListener((ClientPlayerNetworkEvent.LoggingIn e) -> TimberClient.joined());
        NeoForge.EVENT_BUS.addListener((ClientPlayerNetworkEvent.LoggingOut e) -> TimberClient.left());
        NeoForge.EVENT_BUS.addListener((LevelTickEvent.Post e) -> {
            // The game bus also posts this for server levels in single player, so only client
            // levels are passed on.
            if (e.getLevel() instanceof ClientLevel level) TimberClient.levelTick(level);
        });
    }

    @Override
    public boolean canSendToServer(CustomPacketPayload.Type<?> type) {
        // The connection is null when no server is joined, for example on the title screen. In
        // that case this returns false instead of throwing.
        var c = Minecraft.getInstance().getConnection();
        // hasChannel is true only if the server registered this payload type during negotiation.
        return c != null && c.hasChannel(type);
    }

    @Override
    public void sendToServer(CustomPacketPayload payload) {
        ClientPacketDistributor.sendToServer(payload);
    }
}
