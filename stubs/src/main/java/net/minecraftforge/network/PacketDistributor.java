// Stand-in for the Forge loader: to whom a channel's message goes.
package net.minecraftforge.network;

import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.server.level.ServerPlayer;

public final class PacketDistributor<T> {
    public static final PacketDistributor<ServerPlayer> PLAYER = new PacketDistributor<>(PacketTarget::new);

    private final Function<Supplier<T>, PacketTarget> target;

    private PacketDistributor(Function<Supplier<T>, PacketTarget> target) { this.target = target; }

    public PacketTarget with(Supplier<T> what) { return target.apply(what); }

    /** One player, as asked for when the message goes. */
    public record PacketTarget(Supplier<ServerPlayer> player) {}
}
