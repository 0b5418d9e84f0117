// Stand-in for the host game: a player on the server, with a game mode and a connection to its client.
package net.minecraft.server.level;

import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;

public class ServerPlayer extends Player {
    public final ServerPlayerGameMode gameMode = new ServerPlayerGameMode();
    public final ServerGamePacketListenerImpl connection;

    public ServerPlayer(ServerLevel level, ClientPacketListener client) {
        super(level);
        connection = new ServerGamePacketListenerImpl(client, this);
    }

    public ServerLevel serverLevel() { return (ServerLevel) level(); }

    /** False when the player is in that mode already. */
    public boolean setGameMode(GameType mode) { return gameMode.changeGameModeForPlayer(mode); }

    @Override public boolean isSpectator() { return gameMode.getGameModeForPlayer() == GameType.SPECTATOR; }
    @Override public boolean isCreative() { return gameMode.getGameModeForPlayer() == GameType.CREATIVE; }
}
