// Stand-in for the host game: the players on the server, and which of them are operators.
package net.minecraft.server.players;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.network.Connection;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

import standin.LoaderEvents;

public class PlayerList {
    private final List<ServerPlayer> players = new ArrayList<>();
    private final Set<UUID> ops = new HashSet<>();

    public List<ServerPlayer> getPlayers() { return players; }
    public List<ServerPlayer> m_11314_() { return getPlayers(); }

    public ServerPlayer getPlayerByName(String name) {
        for (ServerPlayer p : players) if (p.getGameProfile().getName().equalsIgnoreCase(name)) return p;
        return null;
    }

    /** A player joins over the connection: it appears in its level, ready to play, and the loader says it joined. */
    public void placeNewPlayer(Connection connection, ServerPlayer player) {
        player.connection = player.f_8906_ = new ServerGamePacketListenerImpl(connection, player);
        player.serverLevel().players().add(player);
        players.add(player);
        LoaderEvents.join(player.server, player);
    }
    public void m_11261_(Connection connection, ServerPlayer player) { placeNewPlayer(connection, player); }

    public boolean isOp(GameProfile profile) { return ops.contains(profile.getId()); }

    /** Makes the player an operator, as /op does. */
    public void op(GameProfile profile) { ops.add(profile.getId()); }
}
