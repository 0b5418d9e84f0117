// Stand-in for the host game: a player on the server, with a game mode and a connection to its client.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundUpdateMobEffectPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;

public class ServerPlayer extends Player {
    public final ServerPlayerGameMode gameMode;
    public final ServerPlayerGameMode f_8941_;
    public ServerGamePacketListenerImpl connection;
    public ServerGamePacketListenerImpl f_8906_;
    public final MinecraftServer server;
    public final MinecraftServer f_8924_;
    /** What the player's chat received, and the last action bar text. */
    public final List<Component> chat = new ArrayList<>();
    public Component actionBar;

    public ServerPlayer(ServerLevel level, ClientPacketListener client, String name) {
        super(level, name);
        gameMode = f_8941_ = new ServerPlayerGameMode(this);
        connection = f_8906_ = new ServerGamePacketListenerImpl(client, this);
        server = f_8924_ = level.getServer();
    }

    /** A player whose connection is handed to it when it joins (PlayerList.placeNewPlayer). */
    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, profile.getName());
        gameMode = f_8941_ = new ServerPlayerGameMode(this);
        this.server = f_8924_ = server;
    }

    /** The player's tick on the server, after its game mode's; a player may take it over under either name. */
    public void tick() { m_8119_(); }
    public void m_8119_() {}

    /** The player's own tick, which the game runs as its client's packets come (the stand-in's players have none to run). */
    public void doTick() {}
    public void m_9240_() { doTick(); }

    /** Gives the effect, and tells the player's client. */
    @Override public boolean addEffect(MobEffectInstance effect) {
        super.addEffect(effect);
        connection.send(new ClientboundUpdateMobEffectPacket(effect));
        return true;
    }

    public void sendSystemMessage(Component message) { chat.add(message); }
    public void m_213846_(Component message) { sendSystemMessage(message); }

    @Override public void displayClientMessage(Component message, boolean actionBar) {
        if (actionBar) this.actionBar = message;
        else sendSystemMessage(message);
    }

    /** Operators have permission level 2, the others 0. */
    public boolean hasPermissions(int level) { return level <= (server.getPlayerList().isOp(getGameProfile()) ? 2 : 0); }

    /** The player as a command source, with its permission level; the answers go to its chat. */
    public CommandSourceStack createCommandSourceStack() { return new CommandSourceStack(server, this, hasPermissions(2) ? 2 : 0, false); }

    public ServerLevel serverLevel() { return (ServerLevel) level(); }

    /** False when the player is in that mode already. */
    public boolean setGameMode(GameType mode) { return gameMode.changeGameModeForPlayer(mode); }

    @Override public boolean isSpectator() { return gameMode.getGameModeForPlayer() == GameType.SPECTATOR; }
    @Override public boolean isCreative() { return gameMode.getGameModeForPlayer() == GameType.CREATIVE; }
}
