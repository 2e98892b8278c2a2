/*
 * On the first tick of each enabling, looks up the configured nexus in the nexus registry. It
 * records two open marks in the player's persistent data, then sends the selection-GUI packet with
 * the nexus's slot count and the player's playlist for it.
 */
package net.jalsanex.corewithstuff.ability;

import java.util.ArrayList;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.threetag.palladium.power.IPowerHolder;
import net.threetag.palladium.power.ability.Ability;
import net.threetag.palladium.power.ability.AbilityInstance;
import net.threetag.palladium.util.property.PalladiumProperty;
import net.threetag.palladium.util.property.StringProperty;
import net.jalsanex.corewithstuff.network.PalladiumPacketHandler;
import net.jalsanex.corewithstuff.network.S2COpenNexusGuiPacket;
import net.jalsanex.corewithstuff.nexus.NexusCommands;
import net.jalsanex.corewithstuff.nexus.NexusData;
import net.jalsanex.corewithstuff.nexus.NexusManager;

/**
 * Opens the nexus selection GUI once each time the ability becomes enabled, as /cws-nexus does, and
 * marks it open for NexusOpenCondition until a transform or detransform clears the marks.
 */
public class OpenNexusGuiAbility extends Ability {

    public static final PalladiumProperty<String> NEXUS_ID = new StringProperty("nexus_id")
            .configurable("The nexus ID whose selection GUI opens.");

    public OpenNexusGuiAbility() {
        this.withProperty(NEXUS_ID, "");
    }

    @Override
    public void firstTick(LivingEntity entity, AbilityInstance instance, IPowerHolder holder, boolean enabled) {
        if (!enabled || entity.m_9236_().m_5776_() || !(entity instanceof ServerPlayer player)) return;

        String nexusId = instance.getProperty(NEXUS_ID);
        // An unknown or empty id finds no data, and the ability then neither marks nor opens
        // anything.
        NexusData data = NexusManager.NEXUS_REGISTRY.get(nexusId);
        if (data == null) return;

        // Both marks are written before the packet goes out, so they are already set when the
        // client receives it.
        player.getPersistentData().m_128359_("nexus_select_open", nexusId);
        player.getPersistentData().m_128379_("nexus_gui_open_" + nexusId, true);
        // The packet carries false, the id, the slot count, two empty lists and the player's
        // playlist sized to that slot count.
        PalladiumPacketHandler.sendToClient(player, new S2COpenNexusGuiPacket(false, nexusId, data.slot_amount,
                new ArrayList<>(), new ArrayList<>(), NexusCommands.getPlaylist(player, nexusId, data.slot_amount)));
    }

    @Override
    public String getDocumentationDescription() {
        return "Opens the selection GUI of a nexus.";
    }
}
