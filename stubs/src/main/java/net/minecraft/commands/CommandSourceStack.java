// Stand-in for the host game: who runs a command (a player, or the server itself), with their permission level and
// where it runs (the player's place, or the world's origin); answers go to the player's chat, or to the server's log.
package net.minecraft.commands;

import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

public class CommandSourceStack {
    private final MinecraftServer server;
    private final ServerPlayer player;
    private final int permission;
    private final boolean silent;
    private final Vec3 position;

    public CommandSourceStack(MinecraftServer server, ServerPlayer player, int permission, boolean silent) {
        this(server, player, permission, silent, player == null ? Vec3.ZERO : player.position());
    }

    private CommandSourceStack(MinecraftServer server, ServerPlayer player, int permission, boolean silent, Vec3 position) {
        this.server = server;
        this.player = player;
        this.permission = permission;
        this.silent = silent;
        this.position = position;
    }

    public Vec3 getPosition() { return position; }

    /** The same source, running at another place. */
    public CommandSourceStack withPosition(Vec3 at) { return new CommandSourceStack(server, player, permission, silent, at); }
    public CommandSourceStack m_81348_(Vec3 at) { return withPosition(at); }

    public boolean hasPermission(int level) { return permission >= level; }
    public boolean m_6761_(int level) { return hasPermission(level); }

    public ServerPlayer getPlayer() { return player; }
    public ServerPlayer m_230896_() { return getPlayer(); }

    public MinecraftServer getServer() { return server; }
    public MinecraftServer m_81377_() { return getServer(); }

    public CommandSourceStack withSuppressedOutput() { return new CommandSourceStack(server, player, permission, true, position); }
    public CommandSourceStack m_81324_() { return withSuppressedOutput(); }

    /**
     * The broadcast flag is ignored; in the game a true flag also passes the success on to
     * operators.
     */
    public void sendSuccess(Supplier<Component> message, boolean broadcast) { send(message.get()); }
    public void m_288197_(Supplier<Component> message, boolean broadcast) { sendSuccess(message, broadcast); }

    /**
     * The message is sent as given; the game styles a failure red before sending it.
     */
    public void sendFailure(Component message) { send(message); }
    public void m_81352_(Component message) { sendFailure(message); }

    private void send(Component message) {
        if (silent) return;
        if (player != null) player.sendSystemMessage(message);
        else System.out.println("[server] " + message.getString());
    }
}
