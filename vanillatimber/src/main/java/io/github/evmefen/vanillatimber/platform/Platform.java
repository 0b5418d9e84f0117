package io.github.evmefen.vanillatimber.platform;

import io.github.evmefen.vanillatimber.Timber;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

import java.nio.file.Path;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/** Loader-supplied answers. One per loader, reached through {@link Timber#platform()}. */
public interface Platform {

    /**
     * Shorthand for Timber.platform(), so callers need not reach into Timber.
     */
    static Platform get() {
        return Timber.platform();
    }

    /** Short name of the mod loader. */
    String loader();

    /** The loader's config directory. */
    Path configDir();

    boolean isModLoaded(String modId);

    /** Null when the mod is absent. */
    @Nullable String modVersion(String modId);

    /** Server only. Whether the loader and other mods let the player break the block. */
    boolean mayBreak(ServerLevel level, ServerPlayer player, BlockPos pos, BlockState state);

    /** Server to client. Whether the player's client has our channel. */
    boolean canSend(ServerPlayer player, CustomPacketPayload.Type<?> type);

    /**
     * On Forge the channel also accepts peers that lack it, so check canSend before sending.
     */
    void send(ServerPlayer player, CustomPacketPayload payload);

    /** Client side of the channel. */
    interface Client {

        /**
         * False while there is no connection to a server, or the server lacks the channel.
         */
        boolean canSendToServer(CustomPacketPayload.Type<?> type);

        void sendToServer(CustomPacketPayload payload);
    }
}
