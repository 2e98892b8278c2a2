// Stand-in for Forge's NetworkEvent: only the members corewithstuff calls.
package net.minecraftforge.network;

import java.util.concurrent.CompletableFuture;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.eventbus.api.Event;

public class NetworkEvent extends Event {
    public static class Context {
        private final NetworkDirection direction;
        private final ServerPlayer sender;
        private boolean packetHandled;

        public Context(NetworkDirection direction, ServerPlayer sender) {
            this.direction = direction;
            this.sender = sender;
        }

        public NetworkDirection getDirection() { return direction; }

        /** The sending player for a packet to the server; null on the client. */
        public ServerPlayer getSender() { return sender; }

        /**
         * Hands the work from the network thread to the receiving side's main thread: a client-bound packet's work runs at
         * the client's next tick, a server-bound packet's before the server's next tick. The future completes when it has run.
         */
        public CompletableFuture<Void> enqueueWork(Runnable work) {
            CompletableFuture<Void> done = new CompletableFuture<>();
            Runnable task = () -> {
                work.run();
                done.complete(null);
            };
            if (direction == NetworkDirection.PLAY_TO_CLIENT) standin.IntegratedClient.submit(task);
            else standin.Sides.server.execute(task);
            return done;
        }

        public void setPacketHandled(boolean handled) { this.packetHandled = handled; }

    }
}
