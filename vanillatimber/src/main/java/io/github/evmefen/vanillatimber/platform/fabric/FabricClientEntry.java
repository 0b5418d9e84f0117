/*
 * Connects the mod's client side to Fabric: at client startup it registers itself with
 * TimberClient as the platform client and registers the chop models. It then forwards server join
 * and disconnect events and routes the three server payload types to TimberClient.received on the
 * client thread. It also calls TimberClient.levelTick after every client world tick, and the two
 * Platform.Client methods let shared code send payloads through Fabric networking.
 */
package io.github.evmefen.vanillatimber.platform.fabric;

import io.github.evmefen.vanillatimber.client.ChopModels;
import io.github.evmefen.vanillatimber.client.TimberClient;
import io.github.evmefen.vanillatimber.net.ChopCells;
import io.github.evmefen.vanillatimber.net.Settings;
import io.github.evmefen.vanillatimber.net.TreeFall;
import io.github.evmefen.vanillatimber.platform.Platform;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public final class FabricClientEntry implements ClientModInitializer, Platform.Client {
	@Override
	public void onInitializeClient() {
		// Passing this instance lets shared client code reach canSendToServer and sendToServer
		// without depending on Fabric.
		TimberClient.init(this);
		ChopModels.register();

		ClientPlayConnectionEvents.JOIN.register(
				(handler, sender, client) -> TimberClient.joined());
		ClientPlayConnectionEvents.DISCONNECT.register(
				(handler, client) -> TimberClient.left());
		// All three receivers call TimberClient.received directly when isSameThread is true and
		// otherwise pass it to the client's execute; they differ only in payload type.
		ClientPlayNetworking.registerGlobalReceiver(TreeFall.TYPE, (payload, ctx) -> {
			if (ctx.client().isSameThread()) {
				TimberClient.received(payload);
			} else {
				ctx.client().execute(() -> TimberClient.received(payload));
			}
		});
		ClientPlayNetworking.registerGlobalReceiver(Settings.TYPE, (payload, ctx) -> {
			if (ctx.client().isSameThread()) {
				TimberClient.received(payload);
			} else {
				ctx.client().execute(() -> TimberClient.received(payload));
			}
		});
		ClientPlayNetworking.registerGlobalReceiver(ChopCells.TYPE, (payload, ctx) -> {
			if (ctx.client().isSameThread()) {
				TimberClient.received(payload);
			} else {
				ctx.client().execute(() -> TimberClient.received(payload));
			}
		});
		// END_WORLD_TICK passes the client level, so levelTick runs only while a world is loaded.
		ClientTickEvents.END_WORLD_TICK.register(TimberClient::levelTick);
	}

	@Override
	public boolean canSendToServer(CustomPacketPayload.Type<?> type) {
		// Fabric reports whether the connected server has announced it can receive this payload
		// type; callers can check it before sendToServer.
		return ClientPlayNetworking.canSend(type);
	}

	@Override
	public void sendToServer(CustomPacketPayload payload) {
		ClientPlayNetworking.send(payload);
	}
}
