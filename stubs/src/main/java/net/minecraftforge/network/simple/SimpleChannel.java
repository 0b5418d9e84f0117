// Stand-in for the Forge loader: a mod's channel; each message kind has an id, a direction, an encoder, a decoder
// and a consumer run on the receiving side's main thread. A message is written to bytes and read back at the other
// end, as the connection would.
package net.minecraftforge.network.simple;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufUtil;
import io.netty.buffer.Unpooled;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.Connection;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.ClientboundCustomPayloadPacket;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.network.protocol.common.custom.ServerboundCustomPayloadPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

public class SimpleChannel {
    private final ResourceLocation name;
    private final Supplier<String> version;
    private final Predicate<String> clientAccepted, serverAccepted;
    private final Map<Class<?>, Kind<?>> byClass = new HashMap<>();
    private final Map<Integer, Kind<?>> byId = new HashMap<>();

    public SimpleChannel(ResourceLocation name, Supplier<String> version, Predicate<String> clientAccepted, Predicate<String> serverAccepted) {
        this.name = name;
        this.version = version;
        this.clientAccepted = clientAccepted;
        this.serverAccepted = serverAccepted;
    }

    public ResourceLocation name() { return name; }

    /** The version this side reports, and whether the other side takes it. */
    public String version() { return version.get(); }

    public boolean accepts(String remoteVersion, boolean onClient) { return (onClient ? clientAccepted : serverAccepted).test(remoteVersion); }

    private record Kind<M>(int id, NetworkDirection direction, BiConsumer<M, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, M> decoder,
            BiConsumer<M, Supplier<NetworkEvent.Context>> consumer) {}

    /** A message on its way: the channel's bytes for it (its id, then what its encoder wrote). */
    public record Sent(SimpleChannel channel, byte[] bytes) implements CustomPacketPayload {
        @Override public Type<Sent> type() { return new Type<>(channel.name); }
    }

    public <M> MessageBuilder<M> messageBuilder(Class<M> type, int id, NetworkDirection direction) {
        return new MessageBuilder<>(type, id, direction);
    }

    public final class MessageBuilder<M> {
        private final Class<M> type;
        private final int id;
        private final NetworkDirection direction;
        private BiConsumer<M, FriendlyByteBuf> encoder;
        private Function<FriendlyByteBuf, M> decoder;
        private BiConsumer<M, Supplier<NetworkEvent.Context>> consumer = (m, c) -> {};

        private MessageBuilder(Class<M> type, int id, NetworkDirection direction) {
            this.type = type;
            this.id = id;
            this.direction = direction;
        }

        public MessageBuilder<M> encoder(BiConsumer<M, FriendlyByteBuf> encoder) {
            this.encoder = encoder;
            return this;
        }

        public MessageBuilder<M> decoder(Function<FriendlyByteBuf, M> decoder) {
            this.decoder = decoder;
            return this;
        }

        /** Run on the receiving side's main thread. */
        public MessageBuilder<M> consumerMainThread(BiConsumer<M, Supplier<NetworkEvent.Context>> consumer) {
            this.consumer = consumer;
            return this;
        }

        public void add() {
            Kind<M> kind = new Kind<>(id, direction, encoder, decoder, consumer);
            if (byId.putIfAbsent(id, kind) != null) throw new IllegalStateException("Message id " + id + " is used twice on " + name);
            byClass.put(type, kind);
        }
    }

    /** Whether the other end of the connection has this channel. */
    public boolean isRemotePresent(Connection connection) { return connection.remoteChannels.contains(name); }

    public <M> void send(PacketDistributor.PacketTarget target, M message) {
        ServerPlayer player = target.player().get();
        player.connection.send(new ClientboundCustomPayloadPacket(write(message, NetworkDirection.PLAY_TO_CLIENT)));
    }

    public <M> void sendToServer(M message) {
        Minecraft.getInstance().getConnection().sendToServer(new ServerboundCustomPayloadPacket(write(message, NetworkDirection.PLAY_TO_SERVER)));
    }

    @SuppressWarnings("unchecked")
    private <M> Sent write(M message, NetworkDirection direction) {
        Kind<M> kind = (Kind<M>) byClass.get(message.getClass());
        if (kind == null || kind.direction() != direction) throw new IllegalArgumentException("No " + direction + " message " + message.getClass() + " on " + name);
        ByteBuf bytes = Unpooled.buffer();
        FriendlyByteBuf buf = new FriendlyByteBuf(bytes);
        buf.writeVarInt(kind.id());
        kind.encoder().accept(message, buf);
        return new Sent(this, ByteBufUtil.getBytes(bytes));
    }

    /** Reads a message that arrived and runs its consumer; sender is the player it came from on the server, else null. */
    @SuppressWarnings("unchecked")
    public void receive(Sent sent, ServerPlayer sender) {
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.wrappedBuffer(sent.bytes()));
        Kind<Object> kind = (Kind<Object>) byId.get(buf.readVarInt());
        if (kind == null) return;
        Object message = kind.decoder().apply(buf);
        NetworkEvent.Context context = new NetworkEvent.Context(sender);
        kind.consumer().accept(message, () -> context);
    }
}
