// Stand-in for the host game: the server's level; every change is sent to the connected clients.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.game.ClientboundBlockUpdatePacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LightChunkGetter;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();

    public ServerLevel(MinecraftServer server) {
        super(new LightChunkGetter() {});
        this.server = server;
    }

    public List<ServerPlayer> players() { return players; }

    public void tick(BooleanSupplier haveTime) {
        gameTime++;
        ServerTickEvents.END_WORLD_TICK.invoker().onEndTick(this);
    }

    @Override
    public void sendBlockUpdated(BlockPos pos, BlockState old, BlockState now, int flags) {
        server.broadcast(new ClientboundBlockUpdatePacket(pos.immutable(), now));
    }
}
