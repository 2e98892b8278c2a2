/*
 * Detransforms a player from a nexus once each time the ability becomes enabled, by calling
 * NexusTransformHelper.detransform with the configured nexus id. A pending flag in persistent
 * data, keyed by that id, stops repeat calls on later enabled ticks. A disabled tick removes the
 * flag, so the next enabling fires again.
 */
package net.jalsanex.corewithstuff.ability;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.threetag.palladium.power.IPowerHolder;
import net.threetag.palladium.power.ability.Ability;
import net.threetag.palladium.power.ability.AbilityInstance;
import net.threetag.palladium.util.property.PalladiumProperty;
import net.threetag.palladium.util.property.StringProperty;
import net.jalsanex.corewithstuff.nexus.NexusTransformHelper;

public class DetransformNexusAbility extends Ability {

    public static final PalladiumProperty<String> NEXUS_ID = new StringProperty("nexus_id")
            .configurable("The nexus ID to detransform from.");

    public DetransformNexusAbility() {
        this.withProperty(NEXUS_ID, "");
    }

    /** A removed power gets no more ticks: this clears what the disabled tick clears. */
    @Override
    public void lastTick(LivingEntity entity, AbilityInstance instance, IPowerHolder holder, boolean enabled) {
        tick(entity, instance, holder, false);
    }

    @Override
    public void tick(LivingEntity entity, AbilityInstance instance, IPowerHolder holder, boolean enabled) {
        if (entity.m_9236_().m_5776_() || !(entity instanceof ServerPlayer player)) return;

        String nexusId = instance.getConfiguration().get(NEXUS_ID);
        // The key includes the nexus id, so abilities for different nexuses keep separate flags
        // and do not block each other.
        String flagKey = "nexus_detransform_pending_" + nexusId;

        if (enabled) {
            if (!player.getPersistentData().m_128471_(flagKey)) {
                player.getPersistentData().m_128379_(flagKey, true);
                NexusTransformHelper.detransform(player, nexusId);
            }
        } else {
            // Because lastTick passes false, removing the power also clears the flag, and a later
            // grant starts fresh.
            player.getPersistentData().m_128473_(flagKey);
        }
    }
}
