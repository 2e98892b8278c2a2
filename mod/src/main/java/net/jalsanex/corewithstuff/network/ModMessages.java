/*
 * Builds a second Forge channel, corewithstuff:phone_channel, registers twelve message classes on
 * it with fixed directions, and offers helpers to send to the server, to one player or to every
 * client. INSTANCE starts unset and packetId starts at 0, and both are static. register() fills
 * INSTANCE and numbers the messages in call order, so it must run before any helper is used and in
 * the same order on both sides.
 */
package net.jalsanex.corewithstuff.network;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

public class ModMessages {
    private static SimpleChannel INSTANCE;
    /**
     * Shared counter behind id(). It is never reset, so ToggleModePacket gets 0 and
     * RotateEntityPacket gets 11 only if register() runs exactly once.
     */
    private static int packetId = 0;
    private static int id() { return packetId++; }

    /**
     * Uses PacketDistributor.ALL, which targets every connected client. INSTANCE is null until
     * register() has run, so a call before that throws NullPointerException.
     */
    public static <MSG> void sendToAllClients(MSG message) {
        INSTANCE.send(PacketDistributor.ALL.noArg(), message);
    }

    public static void register() {
        // Both sides compare against the declared protocol string, so a peer of another version
        // fails this channel.
        SimpleChannel net = NetworkRegistry.ChannelBuilder
                .named(new ResourceLocation("corewithstuff", "phone_channel"))
                .networkProtocolVersion(() -> "1.0")
                .clientAcceptedVersions("1.0"::equals)
                .serverAcceptedVersions("1.0"::equals)
                .simpleChannel();

        // Assigned before the messages are added, so INSTANCE already refers to this channel while
        // the registrations below are still running.
        INSTANCE = net;

        // Each builder sets the id and direction, then the decoder constructor, the encoder and,
        // through consumerMainThread, a handler that Forge runs on the main thread, so the handler
        // need not enqueue work itself. add() commits the message to the channel.
        net.messageBuilder(ToggleModePacket.class, id(), NetworkDirection.PLAY_TO_SERVER)
                .decoder(ToggleModePacket::new).encoder(ToggleModePacket::toBytes).consumerMainThread(ToggleModePacket::handle).add();

        net.messageBuilder(UpdateScorePacket.class, id(), NetworkDirection.PLAY_TO_SERVER)
                .decoder(UpdateScorePacket::new).encoder(UpdateScorePacket::toBytes).consumerMainThread(UpdateScorePacket::handle).add();

        net.messageBuilder(PhysgunScrollPacket.class, id(), NetworkDirection.PLAY_TO_SERVER)
                .decoder(PhysgunScrollPacket::new).encoder(PhysgunScrollPacket::toBytes).consumerMainThread(PhysgunScrollPacket::handle).add();

        net.messageBuilder(SyncFlightStylePacket.class, id(), NetworkDirection.PLAY_TO_CLIENT)
                .decoder(SyncFlightStylePacket::new).encoder(SyncFlightStylePacket::toBytes).consumerMainThread(SyncFlightStylePacket::handle).add();

        net.messageBuilder(PhysicsGunThrowPacket.class, id(), NetworkDirection.PLAY_TO_SERVER)
                .decoder(PhysicsGunThrowPacket::new).encoder(PhysicsGunThrowPacket::toBytes).consumerMainThread(PhysicsGunThrowPacket::handle).add();

        net.messageBuilder(WebSwingPacket.class, id(), NetworkDirection.PLAY_TO_SERVER)
                .decoder(WebSwingPacket::new).encoder(WebSwingPacket::toBytes).consumerMainThread(WebSwingPacket::handle).add();
        net.messageBuilder(SyncFlightTagPacket.class, id(), NetworkDirection.PLAY_TO_CLIENT)
                .decoder(SyncFlightTagPacket::new)
                .encoder(SyncFlightTagPacket::toBytes)
                .consumerMainThread(SyncFlightTagPacket::handle)
                .add();

        net.messageBuilder(UpdateHelmetStandPacket.class, id(), NetworkDirection.PLAY_TO_SERVER)
                .decoder(UpdateHelmetStandPacket::new)
                .encoder(UpdateHelmetStandPacket::toBytes)
                .consumerMainThread(UpdateHelmetStandPacket::handle)
                .add();

        net.messageBuilder(ToggleAnimPacket.class, id(), NetworkDirection.PLAY_TO_SERVER)
                .decoder(ToggleAnimPacket::new)
                .encoder(ToggleAnimPacket::toBytes)
                .consumerMainThread(ToggleAnimPacket::handle)
                .add();

        net.messageBuilder(UpdateRotationPacket.class, id(), NetworkDirection.PLAY_TO_SERVER)
                .decoder(UpdateRotationPacket::new)
                .encoder(UpdateRotationPacket::toBytes)
                .consumerMainThread(UpdateRotationPacket::handle)
                .add();

        // SyncScalePacket, id 10, is one of three server-to-client messages here, along with
        // SyncFlightStylePacket at 3 and SyncFlightTagPacket at 6. The other nine go from client
        // to server.
        net.messageBuilder(SyncScalePacket.class, id(), NetworkDirection.PLAY_TO_CLIENT)
                .decoder(SyncScalePacket::new).encoder(SyncScalePacket::toBytes).consumerMainThread(SyncScalePacket::handle).add();

        net.messageBuilder(RotateEntityPacket.class, id(), NetworkDirection.PLAY_TO_SERVER)
                .decoder(RotateEntityPacket::new).encoder(RotateEntityPacket::toBytes).consumerMainThread(RotateEntityPacket::handle).add();
    }

    public static <MSG> void sendToServer(MSG message) { INSTANCE.sendToServer(message); }
    /**
     * Targets only the player given through the supplier. Like the other helpers, it needs
     * register() to have set INSTANCE.
     */
    public static <MSG> void sendToPlayer(MSG message, ServerPlayer player) { INSTANCE.send(PacketDistributor.PLAYER.with(() -> player), message); }
}
