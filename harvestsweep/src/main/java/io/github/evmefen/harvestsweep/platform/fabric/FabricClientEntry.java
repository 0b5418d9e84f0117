/*
 * Wires the mod's client side into Fabric at startup: it loads the client config, hooks block use
 * into the sweep prediction, stores the server's config payload and hands its sweep payloads to
 * Sweeper, and ticks the stalks and the prediction each client tick. It also draws the stalks
 * after entities and registers the settings page. On disconnect it clears the prediction and the
 * synced rules.
 */
package io.github.evmefen.harvestsweep.platform.fabric;

import io.github.evmefen.harvestsweep.HarvestSweep;
import io.github.evmefen.harvestsweep.client.ClientConfig;
import io.github.evmefen.harvestsweep.client.Synced;
import io.github.evmefen.harvestsweep.client.anim.CropDraw;
import io.github.evmefen.harvestsweep.client.anim.Stalks;
import io.github.evmefen.harvestsweep.client.anim.Sweeper;
import io.github.evmefen.harvestsweep.net.ConfigPayload;
import io.github.evmefen.harvestsweep.net.SweepPayload;
import io.github.evmefen.harvestsweep.selftest.SelfTest;
import io.github.evmefen.profetsettings.ProfetSettings;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.minecraft.client.renderer.MultiBufferSource;

/** Fabric's client entry: the prediction, the stalks, the server's rules and sweeps, and the settings page. */
public final class FabricClientEntry implements ClientModInitializer {
    @Override
    public void onInitializeClient() {
        ClientConfig.load();
        UseBlockCallback.EVENT.register(Sweeper::onUse);
        ClientPlayNetworking.registerGlobalReceiver(ConfigPayload.TYPE, (payload, ctx) -> Synced.set(payload));
        ClientPlayNetworking.registerGlobalReceiver(SweepPayload.TYPE, (payload, ctx) -> Sweeper.onPayload(payload));
        // The stalks count the ticks the prediction is timed by, so they tick first.
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            Stalks.tick(client);
            Sweeper.tick(client);
        });
        // Leaving a server drops any running prediction and the rules that server sent, so nothing
        // from one connection carries into the next.
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> {
            Sweeper.reset();
            Synced.set(null);
        });
        // Stalks draws with the camera position and the frame's partial tick, and the cast hands
        // CropDraw the event's consumers as a BufferSource.
        WorldRenderEvents.AFTER_ENTITIES.register(ctx -> Stalks.render(ctx.matrixStack(), ctx.camera().getPosition(),
                ctx.tickCounter().getGameTimeDeltaPartialTick(false), new CropDraw((MultiBufferSource.BufferSource) ctx.consumers())));
        ProfetSettings.register(HarvestSweep.ID, ClientConfig::page);
        // The self-test runner is hooked only when its system property is set, and it is
        // registered after the first tick handler, so within each client tick it runs after the
        // stalks and the prediction.
        if (SelfTest.active()) {
            ClientTickEvents.END_CLIENT_TICK.register(SelfTest::onClientTick);
        }
    }
}
