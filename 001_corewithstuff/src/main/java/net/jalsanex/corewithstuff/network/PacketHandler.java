/*
 * Sets up one Forge SimpleChannel named corewithstuff:main and binds 49 message classes to it.
 * Each class gets an encoder, a decoder built from a FriendlyByteBuf and a handler. register()
 * hands out discriminators from a post-incremented local counter, so a message's id is its
 * position in the call sequence, from 0 for PlanetSyncPacket to 48 for SyncFeatureFlagsPacket.
 * Client and server must both run register() with the same sequence before any of these messages
 * travels, because a peer with a different sequence would decode a packet as the wrong class.
 * INSTANCE is public, so senders use it directly.
 */
package net.jalsanex.corewithstuff.network;

import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

public class PacketHandler {
    /**
     * The version string this side announces. Both acceptance predicates below compare the peer's
     * string to it with equals, so "1" matches only "1", and any other value, such as "1.0", fails
     * the channel. Changing it makes peers that still announce "1" fail the match.
     */
    private static final String PROTOCOL_VERSION = "1";
    /**
     * Built in the static initializer, so this channel exists as soon as the class loads, unlike
     * the ModMessages and PalladiumPacketHandler channels, which stay null until their register
     * methods run. The three lambdas are, in order, the version this side sends, the client's
     * check of the server's version and the server's check of the client's version.
     */
    public static final SimpleChannel INSTANCE = NetworkRegistry.newSimpleChannel(
            new ResourceLocation("corewithstuff", "main"),
            () -> PROTOCOL_VERSION,
            PROTOCOL_VERSION::equals,
            PROTOCOL_VERSION::equals
    );

    /**
     * Must run on each side before any message on INSTANCE is sent or received, since a class that
     * has not been registered has no discriminator to be written with.
     */
    public static void register() {
        // Local counter, so each call to register() starts again at 0. Each post-increment hands
        // out the current value and then advances it: the first registration gets 0 and leaves id
        // at 1.
        int id = 0;

        // The arguments are the id, the class, the encoder that writes the fields, the decoder
        // (here the constructor taking a FriendlyByteBuf) and the handler. The extra Optional
        // limits PlanetSyncPacket to the server-to-client direction, while registrations without
        // it are not tied to one direction.
        INSTANCE.registerMessage(id++, PlanetSyncPacket.class,
                PlanetSyncPacket::toBytes,
                PlanetSyncPacket::new,
                PlanetSyncPacket::handle,
                Optional.of(NetworkDirection.PLAY_TO_CLIENT)
        );

        // OxygenSyncPacket gets id 1 and, like most registrations that follow, passes no
        // direction, so the channel itself does not restrict which way it travels.
        INSTANCE.registerMessage(id++, OxygenSyncPacket.class,
                OxygenSyncPacket::toBytes,
                OxygenSyncPacket::new,
                OxygenSyncPacket::handle);

        // ToggleModePacket gets id 2 here. The same class is also registered on the ModMessages
        // channel with id 0, and each channel resolves ids only against its own table, so the two
        // numbers do not collide.
        INSTANCE.registerMessage(id++, ToggleModePacket.class, ToggleModePacket::toBytes, ToggleModePacket::new, ToggleModePacket::handle);

        INSTANCE.registerMessage(id++, ToggleGravityPacket.class, ToggleGravityPacket::toBytes, ToggleGravityPacket::new, ToggleGravityPacket::handle);
        // GravitySyncPacket is id 4. Its toBytes writes a long then a double, and the buffer
        // constructor reads them back in that same order.
        INSTANCE.registerMessage(id++, GravitySyncPacket.class,
                GravitySyncPacket::toBytes, GravitySyncPacket::new, GravitySyncPacket::handle);

        INSTANCE.registerMessage(id++, PhoneSettingsPacket.class, PhoneSettingsPacket::toBytes, PhoneSettingsPacket::new, PhoneSettingsPacket::handle);

        INSTANCE.registerMessage(id++, DirectMessagePacket.class, DirectMessagePacket::toBytes, DirectMessagePacket::new, DirectMessagePacket::handle);

        INSTANCE.registerMessage(id++, CritterActionPacket.class, CritterActionPacket::toBytes, CritterActionPacket::new, CritterActionPacket::handle);

        INSTANCE.registerMessage(id++, CritterSyncPacket.class,
                CritterSyncPacket::toBytes,
                CritterSyncPacket::new,
                CritterSyncPacket::handle);

        // The fully qualified names used from here on point into this same package, so they name
        // the same classes the short names would. This registration is id 9.
        INSTANCE.registerMessage(id++, net.jalsanex.corewithstuff.network.VoiceDataPacket.class,
                net.jalsanex.corewithstuff.network.VoiceDataPacket::toBytes,
                net.jalsanex.corewithstuff.network.VoiceDataPacket::new,
                net.jalsanex.corewithstuff.network.VoiceDataPacket::handle);

        INSTANCE.registerMessage(id++, PhoneRingPacket.class,
                PhoneRingPacket::toBytes,
                PhoneRingPacket::new,
                PhoneRingPacket::handle);

        INSTANCE.registerMessage(id++, EmojiSyncPacket.class,
                EmojiSyncPacket::toBytes,
                EmojiSyncPacket::new,
                EmojiSyncPacket::handle);

        INSTANCE.registerMessage(id++, AirlockConfigPacket.class,
                AirlockConfigPacket::toBytes,
                AirlockConfigPacket::new,
                AirlockConfigPacket::handle);

        INSTANCE.registerMessage(id++, PhoneContactsPacket.class,
                PhoneContactsPacket::toBytes,
                PhoneContactsPacket::new,
                PhoneContactsPacket::handle);

        // SyncGPSPacket, id 14, is restricted to server-to-client like PlanetSyncPacket.
        INSTANCE.registerMessage(id++, SyncGPSPacket.class,
                SyncGPSPacket::toBytes,
                SyncGPSPacket::new,
                SyncGPSPacket::handle,
                Optional.of(NetworkDirection.PLAY_TO_CLIENT)
        );

        INSTANCE.registerMessage(id++, net.jalsanex.corewithstuff.network.TimeSyncPacket.class,
                net.jalsanex.corewithstuff.network.TimeSyncPacket::toBytes,
                net.jalsanex.corewithstuff.network.TimeSyncPacket::new,
                net.jalsanex.corewithstuff.network.TimeSyncPacket::handle);

        INSTANCE.registerMessage(id++, SyncWebStateC2SPacket.class,
                SyncWebStateC2SPacket::toBytes,
                SyncWebStateC2SPacket::new,
                SyncWebStateC2SPacket::handle);

        INSTANCE.registerMessage(id++, net.jalsanex.corewithstuff.network.SyncWebVisualPacket.class,
                net.jalsanex.corewithstuff.network.SyncWebVisualPacket::toBytes,
                net.jalsanex.corewithstuff.network.SyncWebVisualPacket::new,
                net.jalsanex.corewithstuff.network.SyncWebVisualPacket::handle);

        INSTANCE.registerMessage(id++, net.jalsanex.corewithstuff.network.SyncFlightStatePacket.class,
                net.jalsanex.corewithstuff.network.SyncFlightStatePacket::toBytes,
                net.jalsanex.corewithstuff.network.SyncFlightStatePacket::new,
                net.jalsanex.corewithstuff.network.SyncFlightStatePacket::handle);

        INSTANCE.registerMessage(id++, net.jalsanex.corewithstuff.network.SyncAuraPacket.class,
                net.jalsanex.corewithstuff.network.SyncAuraPacket::toBytes,
                net.jalsanex.corewithstuff.network.SyncAuraPacket::new,
                net.jalsanex.corewithstuff.network.SyncAuraPacket::handle);

        INSTANCE.registerMessage(id++, net.jalsanex.corewithstuff.network.SyncAnomalyPacket.class,
                net.jalsanex.corewithstuff.network.SyncAnomalyPacket::toBytes,
                net.jalsanex.corewithstuff.network.SyncAnomalyPacket::new,
                net.jalsanex.corewithstuff.network.SyncAnomalyPacket::handle);

        INSTANCE.registerMessage(id++, net.jalsanex.corewithstuff.network.TrailSyncPacket.class,
                net.jalsanex.corewithstuff.network.TrailSyncPacket::toBytes,
                net.jalsanex.corewithstuff.network.TrailSyncPacket::new,
                net.jalsanex.corewithstuff.network.TrailSyncPacket::handle);

        INSTANCE.registerMessage(id++, net.jalsanex.corewithstuff.network.SyncTrailsPacket.class,
                net.jalsanex.corewithstuff.network.SyncTrailsPacket::toBytes,
                net.jalsanex.corewithstuff.network.SyncTrailsPacket::new,
                net.jalsanex.corewithstuff.network.SyncTrailsPacket::handle);

        INSTANCE.registerMessage(id++, net.jalsanex.corewithstuff.network.SyncStaffDataPacket.class,
                net.jalsanex.corewithstuff.network.SyncStaffDataPacket::toBytes,
                net.jalsanex.corewithstuff.network.SyncStaffDataPacket::new,
                net.jalsanex.corewithstuff.network.SyncStaffDataPacket::handle);

        // UnlockAbilityPacket supplies its encoder as encode rather than toBytes; only the method
        // reference differs. It is id 24, and the next five registrations also use encode.
        INSTANCE.registerMessage(id++, net.jalsanex.corewithstuff.network.UnlockAbilityPacket.class,
                net.jalsanex.corewithstuff.network.UnlockAbilityPacket::encode,
                net.jalsanex.corewithstuff.network.UnlockAbilityPacket::new,
                net.jalsanex.corewithstuff.network.UnlockAbilityPacket::handle);

        INSTANCE.registerMessage(id++, net.jalsanex.corewithstuff.network.SyncUnlockedNodesPacket.class,
                net.jalsanex.corewithstuff.network.SyncUnlockedNodesPacket::encode,
                net.jalsanex.corewithstuff.network.SyncUnlockedNodesPacket::new,
                net.jalsanex.corewithstuff.network.SyncUnlockedNodesPacket::handle,
                Optional.of(NetworkDirection.PLAY_TO_CLIENT));

        INSTANCE.registerMessage(id++, net.jalsanex.corewithstuff.network.SyncCachedScoresPacket.class,
                net.jalsanex.corewithstuff.network.SyncCachedScoresPacket::encode,
                net.jalsanex.corewithstuff.network.SyncCachedScoresPacket::new,
                net.jalsanex.corewithstuff.network.SyncCachedScoresPacket::handle,
                Optional.of(NetworkDirection.PLAY_TO_CLIENT));

        // RequestScoreSyncPacket, id 27, is the first message on this channel restricted to
        // client-to-server. C2SRiderSteerPacket at id 29 is the only other one.
        INSTANCE.registerMessage(id++, net.jalsanex.corewithstuff.network.RequestScoreSyncPacket.class,
                net.jalsanex.corewithstuff.network.RequestScoreSyncPacket::encode,
                net.jalsanex.corewithstuff.network.RequestScoreSyncPacket::new,
                net.jalsanex.corewithstuff.network.RequestScoreSyncPacket::handle,
                Optional.of(NetworkDirection.PLAY_TO_SERVER));

        INSTANCE.registerMessage(id++, net.jalsanex.corewithstuff.network.SyncRideDataPacket.class,
                net.jalsanex.corewithstuff.network.SyncRideDataPacket::encode,
                net.jalsanex.corewithstuff.network.SyncRideDataPacket::new,
                net.jalsanex.corewithstuff.network.SyncRideDataPacket::handle,
                Optional.of(NetworkDirection.PLAY_TO_CLIENT));

        INSTANCE.registerMessage(id++, net.jalsanex.corewithstuff.network.C2SRiderSteerPacket.class,
                net.jalsanex.corewithstuff.network.C2SRiderSteerPacket::encode,
                net.jalsanex.corewithstuff.network.C2SRiderSteerPacket::new,
                net.jalsanex.corewithstuff.network.C2SRiderSteerPacket::handle,
                Optional.of(NetworkDirection.PLAY_TO_SERVER));

        // FabricatorStartPrintPacket, id 30, goes back to toBytes as its encoder and carries no
        // direction restriction. FabricatorSyncDataPacket follows at id 31, limited to
        // server-to-client.
        INSTANCE.registerMessage(id++, net.jalsanex.corewithstuff.network.FabricatorStartPrintPacket.class,
                net.jalsanex.corewithstuff.network.FabricatorStartPrintPacket::toBytes,
                net.jalsanex.corewithstuff.network.FabricatorStartPrintPacket::new,
                net.jalsanex.corewithstuff.network.FabricatorStartPrintPacket::handle);

        INSTANCE.registerMessage(id++, net.jalsanex.corewithstuff.network.FabricatorSyncDataPacket.class,
                net.jalsanex.corewithstuff.network.FabricatorSyncDataPacket::toBytes,
                net.jalsanex.corewithstuff.network.FabricatorSyncDataPacket::new,
                net.jalsanex.corewithstuff.network.FabricatorSyncDataPacket::handle,
                Optional.of(NetworkDirection.PLAY_TO_CLIENT));

        INSTANCE.registerMessage(id++, net.jalsanex.corewithstuff.network.SetGravityValuePacket.class,
                net.jalsanex.corewithstuff.network.SetGravityValuePacket::toBytes,
                net.jalsanex.corewithstuff.network.SetGravityValuePacket::new,
                net.jalsanex.corewithstuff.network.SetGravityValuePacket::handle);

        INSTANCE.registerMessage(id++, net.jalsanex.corewithstuff.network.SyncOverlayScorePacket.class,
                net.jalsanex.corewithstuff.network.SyncOverlayScorePacket::toBytes,
                net.jalsanex.corewithstuff.network.SyncOverlayScorePacket::new,
                net.jalsanex.corewithstuff.network.SyncOverlayScorePacket::handle,
                Optional.of(NetworkDirection.PLAY_TO_CLIENT));

        INSTANCE.registerMessage(id++, net.jalsanex.corewithstuff.network.BeamSyncPacket.class,
                net.jalsanex.corewithstuff.network.BeamSyncPacket::toBytes,
                net.jalsanex.corewithstuff.network.BeamSyncPacket::new,
                net.jalsanex.corewithstuff.network.BeamSyncPacket::handle);

        INSTANCE.registerMessage(id++,
                net.jalsanex.corewithstuff.network.C2SBlockMixerSliderPacket.class,
                net.jalsanex.corewithstuff.network.C2SBlockMixerSliderPacket::toBytes,
                net.jalsanex.corewithstuff.network.C2SBlockMixerSliderPacket::new,
                net.jalsanex.corewithstuff.network.C2SBlockMixerSliderPacket::handle);

        INSTANCE.registerMessage(id++,
                net.jalsanex.corewithstuff.network.C2SUpdateMixerTextPacket.class,
                net.jalsanex.corewithstuff.network.C2SUpdateMixerTextPacket::toBytes,
                net.jalsanex.corewithstuff.network.C2SUpdateMixerTextPacket::new,
                net.jalsanex.corewithstuff.network.C2SUpdateMixerTextPacket::handle);

        INSTANCE.registerMessage(id++,
                net.jalsanex.corewithstuff.network.ElevatorAssemblePacket.class,
                net.jalsanex.corewithstuff.network.ElevatorAssemblePacket::toBytes,
                net.jalsanex.corewithstuff.network.ElevatorAssemblePacket::new,
                net.jalsanex.corewithstuff.network.ElevatorAssemblePacket::handle);

        INSTANCE.registerMessage(id++,
                net.jalsanex.corewithstuff.network.ElevatorMovePacket.class,
                net.jalsanex.corewithstuff.network.ElevatorMovePacket::toBytes,
                net.jalsanex.corewithstuff.network.ElevatorMovePacket::new,
                net.jalsanex.corewithstuff.network.ElevatorMovePacket::handle);

        INSTANCE.registerMessage(id++,
                net.jalsanex.corewithstuff.network.ElevatorDisassemblePacket.class,
                net.jalsanex.corewithstuff.network.ElevatorDisassemblePacket::toBytes,
                net.jalsanex.corewithstuff.network.ElevatorDisassemblePacket::new,
                net.jalsanex.corewithstuff.network.ElevatorDisassemblePacket::handle);

        INSTANCE.registerMessage(id++,
                net.jalsanex.corewithstuff.network.ElevatorConfigC2SPacket.class,
                net.jalsanex.corewithstuff.network.ElevatorConfigC2SPacket::toBytes,
                net.jalsanex.corewithstuff.network.ElevatorConfigC2SPacket::new,
                net.jalsanex.corewithstuff.network.ElevatorConfigC2SPacket::handle);

        INSTANCE.registerMessage(id++, net.jalsanex.corewithstuff.network.SyncTravelDataPacket.class,
                net.jalsanex.corewithstuff.network.SyncTravelDataPacket::toBytes,
                net.jalsanex.corewithstuff.network.SyncTravelDataPacket::new,
                net.jalsanex.corewithstuff.network.SyncTravelDataPacket::handle);

        INSTANCE.registerMessage(id++,
                net.jalsanex.corewithstuff.network.SyncPlayerPlanetDataPacket.class,
                net.jalsanex.corewithstuff.network.SyncPlayerPlanetDataPacket::toBytes,
                net.jalsanex.corewithstuff.network.SyncPlayerPlanetDataPacket::new,
                net.jalsanex.corewithstuff.network.SyncPlayerPlanetDataPacket::handle);

        INSTANCE.registerMessage(id++,
                net.jalsanex.corewithstuff.network.RequestUnlockPlanetPacket.class,
                net.jalsanex.corewithstuff.network.RequestUnlockPlanetPacket::toBytes,
                net.jalsanex.corewithstuff.network.RequestUnlockPlanetPacket::new,
                net.jalsanex.corewithstuff.network.RequestUnlockPlanetPacket::handle);

        INSTANCE.registerMessage(id++,
                net.jalsanex.corewithstuff.network.RequestFastTravelPacket.class,
                net.jalsanex.corewithstuff.network.RequestFastTravelPacket::toBytes,
                net.jalsanex.corewithstuff.network.RequestFastTravelPacket::new,
                net.jalsanex.corewithstuff.network.RequestFastTravelPacket::handle);

        INSTANCE.registerMessage(id++,
                net.jalsanex.corewithstuff.network.OpenFastTravelGuiPacket.class,
                net.jalsanex.corewithstuff.network.OpenFastTravelGuiPacket::toBytes,
                net.jalsanex.corewithstuff.network.OpenFastTravelGuiPacket::new,
                net.jalsanex.corewithstuff.network.OpenFastTravelGuiPacket::handle);

        INSTANCE.registerMessage(id++, net.jalsanex.corewithstuff.network.MeteorSpawnPacket.class,
                net.jalsanex.corewithstuff.network.MeteorSpawnPacket::toBytes,
                net.jalsanex.corewithstuff.network.MeteorSpawnPacket::new,
                net.jalsanex.corewithstuff.network.MeteorSpawnPacket::handle);

        INSTANCE.registerMessage(id++, net.jalsanex.corewithstuff.network.C2SToggleLocationPacket.class,
                net.jalsanex.corewithstuff.network.C2SToggleLocationPacket::toBytes,
                net.jalsanex.corewithstuff.network.C2SToggleLocationPacket::new,
                net.jalsanex.corewithstuff.network.C2SToggleLocationPacket::handle);

        // The last registration, id 48, leaves the counter at 49. A message appended after it
        // would get 49 and leave all existing ids unchanged. One inserted earlier shifts every
        // later id by one, so both sides must change together.
        INSTANCE.registerMessage(id++, net.jalsanex.corewithstuff.network.SyncFeatureFlagsPacket.class,
                net.jalsanex.corewithstuff.network.SyncFeatureFlagsPacket::toBytes,
                net.jalsanex.corewithstuff.network.SyncFeatureFlagsPacket::new,
                net.jalsanex.corewithstuff.network.SyncFeatureFlagsPacket::handle);
    }
}
