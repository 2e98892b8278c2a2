// Stand-in for Forge's SimpleChannel: only the members corewithstuff calls (encode, decode and handle in-process).
package net.minecraftforge.network.simple;

import io.netty.buffer.Unpooled;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;
import net.minecraft.network.Connection;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;
import standin.Sides;

/**
 * Each message is encoded into a buffer, decoded from it and handed to its handler, as the other side
 * would. Packets to the server carry the local player as sender; packets to clients are handled by the
 * integrated client when the local player is among the targets (dropped while the client has left the world).
 */
public class SimpleChannel {
    private final ResourceLocation name;
    private final Map<Class<?>, Registration<?>> byClass = new LinkedHashMap<>();
    private final Map<Integer, Registration<?>> byIndex = new LinkedHashMap<>();

    private record Registration<M>(int index, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, M> decoder,
            BiConsumer<M, Supplier<NetworkEvent.Context>> handler, Optional<NetworkDirection> direction) { }

    public SimpleChannel(ResourceLocation name) { this.name = name; }

    public ResourceLocation name() { return name; }

    /** The message types registered, by discriminator. */
    public Map<Integer, Class<?>> messages() {
        Map<Integer, Class<?>> out = new LinkedHashMap<>();
        byIndex.forEach((i, r) -> out.put(i, r.type()));
        return out;
    }

    public <M> void registerMessage(int index, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, M> decoder,
            BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
        registerMessage(index, type, encoder, decoder, handler, Optional.empty());
    }

    public <M> void registerMessage(int index, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, M> decoder,
            BiConsumer<M, Supplier<NetworkEvent.Context>> handler, Optional<NetworkDirection> direction) {
        if (byIndex.containsKey(index)) throw new IllegalArgumentException("Duplicate discriminator " + index + " on channel " + name);
        Registration<M> r = new Registration<>(index, type, encoder, decoder, handler, direction);
        byIndex.put(index, r);
        byClass.put(type, r);
    }

    public <M> MessageBuilder<M> messageBuilder(Class<M> type, int index, NetworkDirection direction) { return new MessageBuilder<>(this, type, index, direction); }

    public <M> void sendToServer(M message) {
        ServerPlayer sender = Sides.localPlayer;
        if (sender == null) throw new IllegalStateException("No client player to send " + message.getClass().getSimpleName() + " from");
        deliver(message, NetworkDirection.PLAY_TO_SERVER, sender);
    }

    public <M> void send(PacketDistributor.PacketTarget target, M message) {
        boolean local = false;
        // Only whether the local player is a target counts: other players get no copy, unlike
        // Forge, which sends the packet to each target.
        for (ServerPlayer p : target.players()) if (p == Sides.localPlayer) local = true;
        toClient(message, local);
    }

    public <M> void sendTo(M message, Connection connection, NetworkDirection direction) {
        if (direction == NetworkDirection.PLAY_TO_SERVER) deliver(message, direction, connection.player());
        else toClient(message, connection.player() == Sides.localPlayer);
    }

    private <M> void toClient(M message, boolean handledByLocalClient) {
        if (handledByLocalClient && !Sides.clientLeft) {
            deliver(message, NetworkDirection.PLAY_TO_CLIENT, null);
        } else {
            roundTrip(message); // still written and read, as for a remote client
        }
    }

    @SuppressWarnings("unchecked")
    private <M> M roundTrip(M message) {
        Registration<M> r = (Registration<M>) byClass.get(message.getClass());
        if (r == null) throw new IllegalArgumentException("Unregistered message " + message.getClass().getName() + " on channel " + name);
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        r.encoder().accept(message, buf);
        M decoded = r.decoder().apply(buf);
        if (buf.readableBytes() > 0) throw new IllegalStateException(message.getClass().getSimpleName() + " left " + buf.readableBytes() + " bytes unread");
        return decoded;
    }

    @SuppressWarnings("unchecked")
    private <M> void deliver(M message, NetworkDirection direction, ServerPlayer sender) {
        Registration<M> r = (Registration<M>) byClass.get(message.getClass());
        M decoded = roundTrip(message);
        if (r.direction().isPresent() && r.direction().get() != direction) {
            throw new IllegalStateException(message.getClass().getSimpleName() + " is registered for " + r.direction().get() + ", sent " + direction);
        }
        NetworkEvent.Context ctx = new NetworkEvent.Context(direction, sender);
        if (direction == NetworkDirection.PLAY_TO_CLIENT) Sides.clientPackets.add(decoded);
        // Unlike Forge, where a received message's handler first runs on the network thread, the
        // handler runs at once on the sending thread, before send or sendToServer returns.
        r.handler().accept(decoded, () -> ctx);
    }

    public static class MessageBuilder<M> {
        private final SimpleChannel channel;
        private final Class<M> type;
        private final int index;
        private final NetworkDirection direction;
        private BiConsumer<M, FriendlyByteBuf> encoder;
        private Function<FriendlyByteBuf, M> decoder;
        private BiConsumer<M, Supplier<NetworkEvent.Context>> consumer;

        MessageBuilder(SimpleChannel channel, Class<M> type, int index, NetworkDirection direction) {
            this.channel = channel;
            this.type = type;
            this.index = index;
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

        public MessageBuilder<M> consumerMainThread(BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
            this.consumer = (m, ctx) -> {
                ctx.get().enqueueWork(() -> handler.accept(m, ctx));
                ctx.get().setPacketHandled(true);
            };
            return this;
        }

        public void add() {
            if (encoder == null || decoder == null || consumer == null) throw new IllegalStateException("Message " + type.getName() + " needs an encoder, a decoder and a consumer");
            channel.registerMessage(index, type, encoder, decoder, consumer, Optional.of(direction));
        }
    }
}
