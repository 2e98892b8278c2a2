/*
 * Creates a third Forge channel, corewithstuff:palladium_gui, registers eleven message classes on
 * it, each with an explicit direction, and provides typed send helpers for several of them.
 * CHANNEL stays null until register() runs, so every helper depends on register() having been
 * called first. Discriminators come from a local counter in call order, 0 for S2CPowerGuiPacket
 * through 10 for C2SKeyStatePacket, and both sides must register the same list in the same order.
 * Unlike the other two channels, decoding goes through static decode methods instead of buffer
 * constructors.
 */
package net.jalsanex.corewithstuff.network;

import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

public class PalladiumPacketHandler {
    /**
     * Both acceptance lambdas compare against this with equals, so a peer must announce exactly
     * "1". It is set independently of the other channels' version strings.
     */
    private static final String PROTOCOL = "1";

    /**
     * Public and mutable. In this class it is assigned only in register(), so reading it earlier
     * yields null.
     */
    public static SimpleChannel CHANNEL;

    public static void register() {
        CHANNEL = NetworkRegistry.newSimpleChannel(
                new ResourceLocation("corewithstuff", "palladium_gui"),
                () -> PROTOCOL,
                version -> PROTOCOL.equals(version),
                version -> PROTOCOL.equals(version)
        );

        // Post-incremented once per registration: the first call receives 0 and each later one the
        // next integer, giving 0 to 10 across the eleven messages.
        int disc = 0;
        // The arguments are the id, class, encoder, static decoder, handler and allowed direction.
        // Every S2C-prefixed class here is server-to-client, and every C2S-prefixed one is
        // client-to-server.
        CHANNEL.registerMessage(disc++,
                S2CPowerGuiPacket.class,
                S2CPowerGuiPacket::encode,
                S2CPowerGuiPacket::decode,
                S2CPowerGuiPacket::handle,
                Optional.of(NetworkDirection.PLAY_TO_CLIENT)
        );

        CHANNEL.registerMessage(disc++,
                C2SPowerActionPacket.class,
                C2SPowerActionPacket::encode,
                C2SPowerActionPacket::decode,
                C2SPowerActionPacket::handle,
                Optional.of(NetworkDirection.PLAY_TO_SERVER)
        );

        CHANNEL.registerMessage(disc++,
                S2COpenNexusGuiPacket.class,
                S2COpenNexusGuiPacket::encode,
                S2COpenNexusGuiPacket::decode,
                S2COpenNexusGuiPacket::handle,
                Optional.of(NetworkDirection.PLAY_TO_CLIENT)
        );

        CHANNEL.registerMessage(disc++,
                C2SNexusActionPacket.class,
                C2SNexusActionPacket::encode,
                C2SNexusActionPacket::decode,
                C2SNexusActionPacket::handle,
                Optional.of(NetworkDirection.PLAY_TO_SERVER)
        );

        CHANNEL.registerMessage(disc++,
                C2SNexusUnlockPacket.class,
                C2SNexusUnlockPacket::encode,
                C2SNexusUnlockPacket::decode,
                C2SNexusUnlockPacket::handle,
                Optional.of(NetworkDirection.PLAY_TO_SERVER));

        CHANNEL.registerMessage(disc++,
                S2CSyncPossessionPacket.class,
                S2CSyncPossessionPacket::encode,
                S2CSyncPossessionPacket::decode,
                S2CSyncPossessionPacket::handle,
                Optional.of(NetworkDirection.PLAY_TO_CLIENT));

        CHANNEL.registerMessage(disc++,
                C2SPossessionControlPacket.class,
                C2SPossessionControlPacket::encode,
                C2SPossessionControlPacket::decode,
                C2SPossessionControlPacket::handle,
                Optional.of(NetworkDirection.PLAY_TO_SERVER));

        CHANNEL.registerMessage(disc++,
                C2SRequestPossessedInventoryPacket.class,
                C2SRequestPossessedInventoryPacket::encode,
                C2SRequestPossessedInventoryPacket::decode,
                C2SRequestPossessedInventoryPacket::handle,
                Optional.of(NetworkDirection.PLAY_TO_SERVER));

        CHANNEL.registerMessage(disc++,
                C2SPossessionStrugglePacket.class,
                C2SPossessionStrugglePacket::encode,
                C2SPossessionStrugglePacket::decode,
                C2SPossessionStrugglePacket::handle,
                Optional.of(NetworkDirection.PLAY_TO_SERVER));

        CHANNEL.registerMessage(disc++,
                C2SKeyTriggerPacket.class,
                C2SKeyTriggerPacket::encode,
                C2SKeyTriggerPacket::decode,
                C2SKeyTriggerPacket::handle,
                Optional.of(NetworkDirection.PLAY_TO_SERVER));

        CHANNEL.registerMessage(disc++,
                C2SKeyStatePacket.class,
                C2SKeyStatePacket::encode,
                C2SKeyStatePacket::decode,
                C2SKeyStatePacket::handle,
                Optional.of(NetworkDirection.PLAY_TO_SERVER));
    }

    /* Helper senders */

    public static void sendToClient(ServerPlayer player, S2CPowerGuiPacket packet) {
        // Sends the packet to the target given by player.f_8906_.f_9742_ in the server-to-client
        // direction. The sendToClient overloads differ only in packet type, so the compiler picks
        // one by the argument's static type.
        CHANNEL.sendTo(packet, player.f_8906_.f_9742_, NetworkDirection.PLAY_TO_CLIENT);
    }

    public static void sendToServer(C2SPowerActionPacket packet) {
        // Seven sendToServer overloads exist, one for each of seven client-to-server classes. Each
        // forwards to CHANNEL.sendToServer, so all of them need register() to have run on the
        // client first.
        CHANNEL.sendToServer(packet);
    }

    public static void sendToClient(ServerPlayer player, S2COpenNexusGuiPacket packet) {
        CHANNEL.sendTo(packet, player.f_8906_.f_9742_, NetworkDirection.PLAY_TO_CLIENT);
    }

    public static void sendToServer(C2SNexusActionPacket packet) {
        CHANNEL.sendToServer(packet);
    }

    public static void sendToServer(C2SNexusUnlockPacket packet) {
        CHANNEL.sendToServer(packet);
    }

    public static void sendToClient(ServerPlayer player, S2CSyncPossessionPacket packet) {
        CHANNEL.sendTo(packet, player.f_8906_.f_9742_, NetworkDirection.PLAY_TO_CLIENT);
    }

    public static void sendToServer(C2SPossessionStrugglePacket packet) {
        CHANNEL.sendToServer(packet);
    }

    public static void sendToServer(C2SRequestPossessedInventoryPacket packet) {
        CHANNEL.sendToServer(packet);
    }

    public static void sendToServer(C2SKeyTriggerPacket packet) {
        CHANNEL.sendToServer(packet);
    }

    public static void sendToServer(C2SKeyStatePacket packet) {
        CHANNEL.sendToServer(packet);
    }
    private static ServerPlayer cast(Object obj) {
        // Plain cast: a ServerPlayer or null passes through, and any other object throws
        // ClassCastException.
        return (ServerPlayer) obj;
    }
}
