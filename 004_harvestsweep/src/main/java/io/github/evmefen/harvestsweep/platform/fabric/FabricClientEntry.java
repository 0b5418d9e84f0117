package io.github.evmefen.harvestsweep.platform.fabric;

import io.github.evmefen.harvestsweep.selftest.SelfTest;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;

/** Fabric's client entry. */
public final class FabricClientEntry implements ClientModInitializer {
    @Override
    public void onInitializeClient() {
        if (SelfTest.active()) {
            ClientTickEvents.END_CLIENT_TICK.register(SelfTest::onClientTick);
        }
    }
}
