// Stand-in for the host game: who runs a command (a player, or the server itself), with their permission level;
// answers go to the player's chat, or to the server's log.
package net.minecraft.commands;

import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class CommandSourceStack {
    private final MinecraftServer server;
    private final ServerPlayer player;
    private final int permission;
    private final boolean silent;

    public CommandSourceStack(MinecraftServer server, ServerPlayer player, int permission, boolean silent) {
        this.server = server;
        this.player = player;
        this.permission = permission;
        this.silent = silent;
    }

    public boolean hasPermission(int level) { return permission >= level; }
    public boolean m_6761_(int level) { return hasPermission(level); }

    public ServerPlayer getPlayer() { return player; }
    public ServerPlayer m_230896_() { return getPlayer(); }

    public MinecraftServer getServer() { return server; }
    public MinecraftServer m_81377_() { return getServer(); }

    public CommandSourceStack withSuppressedOutput() { return new CommandSourceStack(server, player, permission, true); }
    public CommandSourceStack m_81324_() { return withSuppressedOutput(); }

    public void sendSuccess(Supplier<Component> message, boolean broadcast) { send(message.get()); }
    public void m_288197_(Supplier<Component> message, boolean broadcast) { sendSuccess(message, broadcast); }

    public void sendFailure(Component message) { send(message); }
    public void m_81352_(Component message) { sendFailure(message); }

    private void send(Component message) {
        if (silent) return;
        if (player != null) player.sendSystemMessage(message);
        else System.out.println("[server] " + message.getString());
    }
}
