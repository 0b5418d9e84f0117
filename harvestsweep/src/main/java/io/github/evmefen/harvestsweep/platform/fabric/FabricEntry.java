package io.github.evmefen.harvestsweep.platform.fabric;

import io.github.evmefen.harvestsweep.Config;
import io.github.evmefen.harvestsweep.HarvestSweep;
import io.github.evmefen.harvestsweep.net.ConfigPayload;
import io.github.evmefen.harvestsweep.net.SweepPayload;
import io.github.evmefen.harvestsweep.selftest.TestMods;
import io.github.evmefen.harvestsweep.sweep.Hook;
import io.github.evmefen.harvestsweep.sweep.Sweeps;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;

/** Fabric's common entry: the config, the payload types and the server's hooks. */
public final class FabricEntry implements ModInitializer {
    @Override
    public void onInitialize() {
        HarvestSweep.init();

        PayloadTypeRegistry.playS2C().register(ConfigPayload.TYPE, ConfigPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(SweepPayload.TYPE, SweepPayload.CODEC);

        // Only the server decides, once per click: the main hand's use also finds a hoe in the off hand.
        UseBlockCallback.EVENT.register((player, level, hand, hit) ->
                hand == InteractionHand.MAIN_HAND && level instanceof ServerLevel sl && player instanceof ServerPlayer sp
                        ? Hook.decide(sp, sl, hit.getBlockPos()) : InteractionResult.PASS);
        ServerTickEvents.END_WORLD_TICK.register(Sweeps::tick);
        // A joining client learns the rules its prediction must follow.
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) ->
                ServerPlayNetworking.send(handler.getPlayer(), Config.get().payload()));

        if (TestMods.wanted()) {
            TestMods.register();
        }
    }
}
