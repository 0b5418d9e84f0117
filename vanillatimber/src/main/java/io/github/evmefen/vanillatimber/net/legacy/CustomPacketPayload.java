/*
 * Minimal payload contract: each payload reports a Type that wraps its ResourceLocation id.
 */
package io.github.evmefen.vanillatimber.net.legacy;

import net.minecraft.resources.ResourceLocation;

public interface CustomPacketPayload {

    Type<? extends CustomPacketPayload> type();

    record Type<T extends CustomPacketPayload>(ResourceLocation id) {}
}
