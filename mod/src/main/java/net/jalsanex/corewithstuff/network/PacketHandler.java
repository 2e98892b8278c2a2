/*
 * Builds the mod's single Forge SimpleChannel and binds 66 packet classes to it, each with an
 * encoder, a buffer-reading constructor and a handler. A packet is identified on the wire only by
 * its index in the order of calls in register(), so client and server must run the same sequence
 * before sending. Some registrations pin a network direction; the rest may travel either way.
 */
package net.jalsanex.corewithstuff.network;

import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

public class PacketHandler {
    /**
     * Both sides compare this string with equals, so a client and a server whose strings differ
     * refuse the channel. It has to change together with any change to ids or byte layouts.
     */
    private static final String PROTOCOL_VERSION = "1";
    /**
     * The channel is named corewithstuff:main. The supplier gives the version this side
     * advertises, and the two predicates judge the version reported by the remote client and the
     * remote server.
     */
    public static final SimpleChannel INSTANCE = NetworkRegistry.newSimpleChannel(
            new ResourceLocation("corewithstuff", "main"),
            () -> PROTOCOL_VERSION,
            PROTOCOL_VERSION::equals,
            PROTOCOL_VERSION::equals
    );

    /**
     * Until this runs, none of these classes has an id on INSTANCE, so sending one through the
     * channel cannot work.
     */
    public static void register() {
        // Post-increment hands out 0, 1, 2 and so on in statement order. Appending keeps earlier
        // ids, but inserting or reordering shifts every later id, and peers with the old order
        // then decode the wrong class.
        int id = 0;

        // This is id 0. The Optional direction makes Forge handle this packet only when it arrives
        // server-to-client. toBytes must fit a BiConsumer of packet and FriendlyByteBuf, the
        // constructor must take a FriendlyByteBuf, and handle must accept the packet with a
        // Supplier of NetworkEvent.Context.
        INSTANCE.registerMessage(id++, PlanetSyncPacket.class, PlanetSyncPacket::toBytes, PlanetSyncPacket::new, PlanetSyncPacket::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));

        // Ids 1 to 15 run through TimeSyncPacket. Only SyncGPSPacket pins a direction, so Forge
        // handles the others whichever side sends them.
        INSTANCE.registerMessage(id++, OxygenSyncPacket.class, OxygenSyncPacket::toBytes, OxygenSyncPacket::new, OxygenSyncPacket::handle);
        INSTANCE.registerMessage(id++, ToggleModePacket.class, ToggleModePacket::toBytes, ToggleModePacket::new, ToggleModePacket::handle);
        INSTANCE.registerMessage(id++, ToggleGravityPacket.class, ToggleGravityPacket::toBytes, ToggleGravityPacket::new, ToggleGravityPacket::handle);
        INSTANCE.registerMessage(id++, GravitySyncPacket.class, GravitySyncPacket::toBytes, GravitySyncPacket::new, GravitySyncPacket::handle);
        INSTANCE.registerMessage(id++, PhoneSettingsPacket.class, PhoneSettingsPacket::toBytes, PhoneSettingsPacket::new, PhoneSettingsPacket::handle);
        INSTANCE.registerMessage(id++, DirectMessagePacket.class, DirectMessagePacket::toBytes, DirectMessagePacket::new, DirectMessagePacket::handle);
        INSTANCE.registerMessage(id++, CritterActionPacket.class, CritterActionPacket::toBytes, CritterActionPacket::new, CritterActionPacket::handle);
        INSTANCE.registerMessage(id++, CritterSyncPacket.class, CritterSyncPacket::toBytes, CritterSyncPacket::new, CritterSyncPacket::handle);
        INSTANCE.registerMessage(id++, VoiceDataPacket.class, VoiceDataPacket::toBytes, VoiceDataPacket::new, VoiceDataPacket::handle);
        INSTANCE.registerMessage(id++, PhoneRingPacket.class, PhoneRingPacket::toBytes, PhoneRingPacket::new, PhoneRingPacket::handle);
        INSTANCE.registerMessage(id++, EmojiSyncPacket.class, EmojiSyncPacket::toBytes, EmojiSyncPacket::new, EmojiSyncPacket::handle);
        INSTANCE.registerMessage(id++, AirlockConfigPacket.class, AirlockConfigPacket::toBytes, AirlockConfigPacket::new, AirlockConfigPacket::handle);
        INSTANCE.registerMessage(id++, PhoneContactsPacket.class, PhoneContactsPacket::toBytes, PhoneContactsPacket::new, PhoneContactsPacket::handle);
        // This is id 14, accepted only server-to-client.
        INSTANCE.registerMessage(id++, SyncGPSPacket.class, SyncGPSPacket::toBytes, SyncGPSPacket::new, SyncGPSPacket::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        INSTANCE.registerMessage(id++, TimeSyncPacket.class, TimeSyncPacket::toBytes, TimeSyncPacket::new, TimeSyncPacket::handle);

        // Ids 16 to 25 follow. Only the last, SyncUnlockedNodesPacket, is pinned, to
        // server-to-client.
        INSTANCE.registerMessage(id++, SyncWebStateC2SPacket.class, SyncWebStateC2SPacket::toBytes, SyncWebStateC2SPacket::new, SyncWebStateC2SPacket::handle);
        INSTANCE.registerMessage(id++, SyncWebVisualPacket.class, SyncWebVisualPacket::toBytes, SyncWebVisualPacket::new, SyncWebVisualPacket::handle);
        INSTANCE.registerMessage(id++, SyncFlightStatePacket.class, SyncFlightStatePacket::toBytes, SyncFlightStatePacket::new, SyncFlightStatePacket::handle);
        INSTANCE.registerMessage(id++, SyncAuraPacket.class, SyncAuraPacket::toBytes, SyncAuraPacket::new, SyncAuraPacket::handle);
        INSTANCE.registerMessage(id++, SyncAnomalyPacket.class, SyncAnomalyPacket::toBytes, SyncAnomalyPacket::new, SyncAnomalyPacket::handle);
        INSTANCE.registerMessage(id++, TrailSyncPacket.class, TrailSyncPacket::toBytes, TrailSyncPacket::new, TrailSyncPacket::handle);
        INSTANCE.registerMessage(id++, SyncTrailsPacket.class, SyncTrailsPacket::toBytes, SyncTrailsPacket::new, SyncTrailsPacket::handle);
        INSTANCE.registerMessage(id++, SyncStaffDataPacket.class, SyncStaffDataPacket::toBytes, SyncStaffDataPacket::new, SyncStaffDataPacket::handle);
        // This is id 24. The encoder here is named encode rather than toBytes. The channel only
        // needs a method matching the same BiConsumer shape, so the name can differ per class.
        INSTANCE.registerMessage(id++, UnlockAbilityPacket.class, UnlockAbilityPacket::encode, UnlockAbilityPacket::new, UnlockAbilityPacket::handle);
        INSTANCE.registerMessage(id++, SyncUnlockedNodesPacket.class, SyncUnlockedNodesPacket::encode, SyncUnlockedNodesPacket::new, SyncUnlockedNodesPacket::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));

        // Ids 26 and 27 are pinned in opposite directions: 26 is accepted only going to the
        // client, and 27 only going to the server.
        INSTANCE.registerMessage(id++, SyncCachedScoresPacket.class, SyncCachedScoresPacket::encode, SyncCachedScoresPacket::new, SyncCachedScoresPacket::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        INSTANCE.registerMessage(id++, RequestScoreSyncPacket.class, RequestScoreSyncPacket::encode, RequestScoreSyncPacket::new, RequestScoreSyncPacket::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));

        // Ids 28 and 29 follow the same pattern: 28 is server-to-client only, and 29 is
        // client-to-server only.
        INSTANCE.registerMessage(id++, SyncRideDataPacket.class, SyncRideDataPacket::encode, SyncRideDataPacket::new, SyncRideDataPacket::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        INSTANCE.registerMessage(id++, C2SRiderSteerPacket.class, C2SRiderSteerPacket::encode, C2SRiderSteerPacket::new, C2SRiderSteerPacket::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        // Ids 30 to 40 run through ElevatorConfigC2SPacket. Of these, only 31 and 33 are pinned,
        // both to server-to-client.
        INSTANCE.registerMessage(id++, FabricatorStartPrintPacket.class, FabricatorStartPrintPacket::toBytes, FabricatorStartPrintPacket::new, FabricatorStartPrintPacket::handle);
        INSTANCE.registerMessage(id++, FabricatorSyncDataPacket.class, FabricatorSyncDataPacket::toBytes, FabricatorSyncDataPacket::new, FabricatorSyncDataPacket::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        INSTANCE.registerMessage(id++, SetGravityValuePacket.class, SetGravityValuePacket::toBytes, SetGravityValuePacket::new, SetGravityValuePacket::handle);
        INSTANCE.registerMessage(id++, SyncOverlayScorePacket.class, SyncOverlayScorePacket::toBytes, SyncOverlayScorePacket::new, SyncOverlayScorePacket::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        INSTANCE.registerMessage(id++, BeamSyncPacket.class, BeamSyncPacket::toBytes, BeamSyncPacket::new, BeamSyncPacket::handle);
        INSTANCE.registerMessage(id++, C2SBlockMixerSliderPacket.class, C2SBlockMixerSliderPacket::toBytes, C2SBlockMixerSliderPacket::new, C2SBlockMixerSliderPacket::handle);
        INSTANCE.registerMessage(id++, C2SUpdateMixerTextPacket.class, C2SUpdateMixerTextPacket::toBytes, C2SUpdateMixerTextPacket::new, C2SUpdateMixerTextPacket::handle);
        INSTANCE.registerMessage(id++, ElevatorAssemblePacket.class, ElevatorAssemblePacket::toBytes, ElevatorAssemblePacket::new, ElevatorAssemblePacket::handle);
        INSTANCE.registerMessage(id++, ElevatorMovePacket.class, ElevatorMovePacket::toBytes, ElevatorMovePacket::new, ElevatorMovePacket::handle);
        INSTANCE.registerMessage(id++, ElevatorDisassemblePacket.class, ElevatorDisassemblePacket::toBytes, ElevatorDisassemblePacket::new, ElevatorDisassemblePacket::handle);
        INSTANCE.registerMessage(id++, ElevatorConfigC2SPacket.class,
                ElevatorConfigC2SPacket::toBytes, ElevatorConfigC2SPacket::new, ElevatorConfigC2SPacket::handle);

        // Ids 41 and 42 are split over lines. Their place in the sequence, not their layout, fixes
        // the id, and neither pins a direction.
        INSTANCE.registerMessage(id++, SyncTravelDataPacket.class,
                SyncTravelDataPacket::toBytes, SyncTravelDataPacket::new, SyncTravelDataPacket::handle);

        INSTANCE.registerMessage(id++, SyncPlayerPlanetDataPacket.class,
                SyncPlayerPlanetDataPacket::toBytes, SyncPlayerPlanetDataPacket::new, SyncPlayerPlanetDataPacket::handle);
        // Ids 43 to 49, from RequestUnlockPlanetPacket to ToggleAutoFlightPacket, leave the
        // direction open.
        INSTANCE.registerMessage(id++, RequestUnlockPlanetPacket.class, RequestUnlockPlanetPacket::toBytes, RequestUnlockPlanetPacket::new, RequestUnlockPlanetPacket::handle);
        INSTANCE.registerMessage(id++, RequestFastTravelPacket.class, RequestFastTravelPacket::toBytes, RequestFastTravelPacket::new, RequestFastTravelPacket::handle);
        INSTANCE.registerMessage(id++, OpenFastTravelGuiPacket.class, OpenFastTravelGuiPacket::toBytes, OpenFastTravelGuiPacket::new, OpenFastTravelGuiPacket::handle);
        INSTANCE.registerMessage(id++, MeteorSpawnPacket.class, MeteorSpawnPacket::toBytes, MeteorSpawnPacket::new, MeteorSpawnPacket::handle);
        INSTANCE.registerMessage(id++, C2SToggleLocationPacket.class, C2SToggleLocationPacket::toBytes, C2SToggleLocationPacket::new, C2SToggleLocationPacket::handle);
        INSTANCE.registerMessage(id++, SyncFeatureFlagsPacket.class, SyncFeatureFlagsPacket::toBytes, SyncFeatureFlagsPacket::new, SyncFeatureFlagsPacket::handle);
        INSTANCE.registerMessage(id++, ToggleAutoFlightPacket.class, ToggleAutoFlightPacket::toBytes, ToggleAutoFlightPacket::new, ToggleAutoFlightPacket::handle);
        // Ids 50 to 58 are accepted only when sent from client to server. The same packet arriving
        // from the server is not handled.
        INSTANCE.registerMessage(id++, RequestLeaveSolarSystemPacket.class, RequestLeaveSolarSystemPacket::toBytes, RequestLeaveSolarSystemPacket::new, RequestLeaveSolarSystemPacket::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        INSTANCE.registerMessage(id++, RequestGalaxyTravelPacket.class, RequestGalaxyTravelPacket::toBytes, RequestGalaxyTravelPacket::new, RequestGalaxyTravelPacket::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        INSTANCE.registerMessage(id++, FlightInputPacket.class, FlightInputPacket::toBytes, FlightInputPacket::new, FlightInputPacket::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        INSTANCE.registerMessage(id++, PhoneStoragePacket.class, PhoneStoragePacket::toBytes, PhoneStoragePacket::new, PhoneStoragePacket::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        INSTANCE.registerMessage(id++, C2SCustomGuiButtonPacket.class, C2SCustomGuiButtonPacket::toBytes, C2SCustomGuiButtonPacket::new, C2SCustomGuiButtonPacket::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        INSTANCE.registerMessage(id++, C2SCustomGuiSliderPacket.class, C2SCustomGuiSliderPacket::toBytes, C2SCustomGuiSliderPacket::new, C2SCustomGuiSliderPacket::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        INSTANCE.registerMessage(id++, C2SSaveGuiDefinitionPacket.class, C2SSaveGuiDefinitionPacket::toBytes, C2SSaveGuiDefinitionPacket::new, C2SSaveGuiDefinitionPacket::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        INSTANCE.registerMessage(id++, C2SSaveSpaceStudioPacket.class, C2SSaveSpaceStudioPacket::toBytes, C2SSaveSpaceStudioPacket::new, C2SSaveSpaceStudioPacket::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        INSTANCE.registerMessage(id++, C2SDeleteStudioOverridePacket.class, C2SDeleteStudioOverridePacket::toBytes, C2SDeleteStudioOverridePacket::new, C2SDeleteStudioOverridePacket::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        // Ids 59 to 65 are accepted only from server to client. A new packet belongs after the
        // last call so that every existing id stays the same.
        INSTANCE.registerMessage(id++, FastTravelResultPacket.class, FastTravelResultPacket::toBytes, FastTravelResultPacket::new, FastTravelResultPacket::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        INSTANCE.registerMessage(id++, CosmicSyncPacket.class, CosmicSyncPacket::toBytes, CosmicSyncPacket::new, CosmicSyncPacket::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        INSTANCE.registerMessage(id++, DistantStructurePacket.class, DistantStructurePacket::toBytes, DistantStructurePacket::new, DistantStructurePacket::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        INSTANCE.registerMessage(id++, SyncBeamsPacket.class, SyncBeamsPacket::toBytes, SyncBeamsPacket::new, SyncBeamsPacket::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        INSTANCE.registerMessage(id++, S2CGuiDesignerResultPacket.class, S2CGuiDesignerResultPacket::toBytes, S2CGuiDesignerResultPacket::new, S2CGuiDesignerResultPacket::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        INSTANCE.registerMessage(id++, S2COpenGuiDesignerPacket.class, S2COpenGuiDesignerPacket::toBytes, S2COpenGuiDesignerPacket::new, S2COpenGuiDesignerPacket::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        INSTANCE.registerMessage(id++, S2COpenSpaceStudioPacket.class, S2COpenSpaceStudioPacket::toBytes, S2COpenSpaceStudioPacket::new, S2COpenSpaceStudioPacket::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
    }

}
