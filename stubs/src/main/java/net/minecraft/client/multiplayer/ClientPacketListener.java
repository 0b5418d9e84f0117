// Stand-in for the host game: the client end of the in-process connection; packets wait for the next
// client tick, as they wait for the main thread in the game. With -Dstandin.ping=MS (a round trip, default 0)
// each way takes half of it more, in whole ticks.
package net.minecraft.client.multiplayer;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.common.custom.ClientboundCustomPayloadPacket;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.network.protocol.game.ClientboundAnimatePacket;
import net.minecraft.network.protocol.game.ClientboundContainerSetSlotPacket;
import net.minecraft.network.protocol.game.ClientboundRemoveEntitiesPacket;
import net.minecraft.network.protocol.game.ClientboundSetEntityDataPacket;
import net.minecraft.network.protocol.game.ClientboundUpdateMobEffectPacket;
import net.minecraft.network.protocol.game.ClientboundBlockUpdatePacket;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.game.ServerboundChatCommandPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

import standin.LoaderEvents;

public class ClientPacketListener implements PacketSender {
    /** A packet on its way, due at a client tick. */
    private record Delayed<T>(long due, Packet<T> packet) {}

    private final Minecraft minecraft;
    private final Queue<Delayed<ClientPacketListener>> received = new ArrayDeque<>();
    private final Queue<Delayed<ServerGamePacketListenerImpl>> sent = new ArrayDeque<>();
    private final PlayerInfo info = new PlayerInfo(Integer.getInteger("standin.ping", 0));
    /** Ticks each way takes. */
    private final int lag = Math.round(info.getLatency() / 100f);
    private long ticks;
    private MinecraftServer server;
    private ServerGamePacketListenerImpl serverListener;
    /** The mods' payloads this client received, in order. */
    public final List<CustomPacketPayload> payloads = new ArrayList<>();

    /** The connection under it, with the server's channels. */
    private final Connection connection = new Connection();

    public ClientPacketListener(Minecraft minecraft) { this.minecraft = minecraft; }

    public Connection getConnection() { return connection; }
    public Connection m_104910_() { return getConnection(); }

    /** Whether the server takes the mod's payloads of the type. */
    public boolean hasChannel(CustomPacketPayload.Type<?> type) { return connection.remoteChannels.contains(type.id()); }

    /** A command the player types, run by the server. */
    public void sendCommand(String command) { sendToServer(new ServerboundChatCommandPacket(command)); }
    public void m_246623_(String command) { sendCommand(command); }

    /** The commands the server lets this player run, as the server tells its client. */
    @SuppressWarnings("unchecked")
    public CommandDispatcher<CommandSourceStack> getCommands() {
        CommandDispatcher<CommandSourceStack> usable = new CommandDispatcher<>();
        if (server == null || serverListener == null) return usable;
        CommandSourceStack source = serverListener.getPlayer().createCommandSourceStack();
        for (ArgumentBuilder<CommandSourceStack, ?> root : server.getCommands().getDispatcher().getRoot().children) {
            if (root instanceof LiteralArgumentBuilder<?> && root.requirement.test(source)) usable.register((LiteralArgumentBuilder<CommandSourceStack>) root);
        }
        return usable;
    }
    public CommandDispatcher<CommandSourceStack> m_105146_() { return getCommands(); }

    public void send(Packet<ClientPacketListener> packet) { received.add(new Delayed<>(ticks + lag, packet)); }

    /** The integrated server this client is connected to. */
    public MinecraftServer getServer() { return server; }
    public void setServer(MinecraftServer server) { this.server = server; }

    /** The server's end of this connection. */
    public void setServerListener(ServerGamePacketListenerImpl listener) { serverListener = listener; }

    /** Sends a packet to the server; null when not connected. */
    public void sendToServer(Packet<ServerGamePacketListenerImpl> packet) {
        if (serverListener == null) return;
        sent.add(new Delayed<>(ticks + lag, packet));
        deliverSent();
    }

    /** Hands the server what is due by now. */
    private void deliverSent() {
        while (!sent.isEmpty() && sent.peek().due() <= ticks) serverListener.receive(sent.poll().packet());
    }

    /** The client's own player for a level, with the id, place and game mode its player on the server has; none
     *  before joining. */
    public LocalPlayer spawn(ClientLevel level) {
        if (serverListener == null) return null;
        ServerPlayer joined = serverListener.getPlayer();
        LocalPlayer player = new LocalPlayer(minecraft, level);
        player.setId(joined.getId());
        player.moveTo(joined.getX(), joined.getY(), joined.getZ(), joined.getYRot(), joined.getXRot());
        minecraft.gameMode.localPlayerMode = joined.gameMode.getGameModeForPlayer();
        return player;
    }

    /** What the client knows of a player in the game: only its own. */
    public PlayerInfo getPlayerInfo(UUID id) {
        return minecraft.player != null && minecraft.player.getUUID().equals(id) ? info : null;
    }

    /** A player in the server's list (its tab list), by name; null when there is no such player. */
    public PlayerInfo getPlayerInfo(String name) {
        return server != null && server.getPlayerList().getPlayerByName(name) != null ? info : null;
    }
    public PlayerInfo m_104938_(String name) { return getPlayerInfo(name); }

    public void tick() {
        ticks++;
        deliverSent();
        while (!received.isEmpty() && received.peek().due() < ticks) received.poll().packet().handle(this);
    }

    public void handleCustomPayload(ClientboundCustomPayloadPacket packet) {
        payloads.add(packet.payload());
        LoaderEvents.payloadToClient(minecraft, packet.payload());
    }

    /** A display the server added: the client makes its own, with the id the server gave it. */
    public void handleAddEntity(ClientboundAddEntityPacket packet) {
        Display.BlockDisplay d = new Display.BlockDisplay(EntityType.BLOCK_DISPLAY, minecraft.level);
        d.setId(packet.id());
        d.receive(packet.data());
        minecraft.level.addFreshEntity(d);
    }

    public void handleSetEntityData(ClientboundSetEntityDataPacket packet) {
        if (minecraft.level.getEntity(packet.id()) instanceof Display d) d.receive(packet.data());
    }

    public void handleRemoveEntities(ClientboundRemoveEntitiesPacket packet) {
        for (int id : packet.ids()) {
            Entity e = minecraft.level.getEntity(id);
            if (e != null) e.discard();
        }
    }

    public void handleUpdateMobEffect(ClientboundUpdateMobEffectPacket packet) { minecraft.player.addEffect(packet.effect()); }

    public void handleContainerSetSlot(ClientboundContainerSetSlotPacket packet) {
        minecraft.player.getInventory().items.set(packet.slot(), packet.item());
    }

    public void handleSoundEvent(ClientboundSoundPacket packet) {} // the stand-in plays no sound

    public void handleBlockUpdate(ClientboundBlockUpdatePacket packet) {
        minecraft.level.setServerVerifiedBlockState(packet.getPos(), packet.getBlockState(), 19);
    }

    /** An arm's swing: the stand-in client knows no entity but its own player. */
    public void handleAnimate(ClientboundAnimatePacket packet) {
        if (minecraft.player == null || minecraft.player.getId() != packet.getId()) return;
        minecraft.player.swing(packet.getAction() == ClientboundAnimatePacket.SWING_OFF_HAND ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND, false);
    }
}
