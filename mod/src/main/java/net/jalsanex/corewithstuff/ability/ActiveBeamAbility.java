/*
 * Each server tick works out the beam id the player should have: the configured id while enabled,
 * else the empty string. It compares that with the id in persistent data. Only a difference writes
 * the new id, or removes the key for an empty id, and sends a sync packet to the player and
 * everyone tracking them. lastTick runs the disabled path once more so the stored beam is cleared.
 */
package net.jalsanex.corewithstuff.ability;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.network.PacketDistributor;
import net.threetag.palladium.power.IPowerHolder;
import net.threetag.palladium.power.ability.Ability;
import net.threetag.palladium.power.ability.AbilityInstance;
import net.threetag.palladium.util.property.PalladiumProperty;
import net.threetag.palladium.util.property.StringProperty;
import net.jalsanex.corewithstuff.network.BeamSyncPacket;
import net.jalsanex.corewithstuff.network.PacketHandler;

/**
 * Keeps the stored beam id (read by the beam physics and visuals) in step with whether the ability
 * is enabled, syncing clients only when the id changes.
 */
public class ActiveBeamAbility extends Ability {

    /**
     * Empty by default, and an empty id is handled exactly like a disabled ability.
     */
    public static final PalladiumProperty<String> BEAM_ID = new StringProperty("beam_id")
            .configurable("The ID of the JSON beam to fire (data/<ns>/cws_beams/<id>.json).");

    public ActiveBeamAbility() {
        this.withProperty(BEAM_ID, "");
    }

    @Override
    public void tick(LivingEntity entity, AbilityInstance instance, IPowerHolder holder, boolean enabled) {
        if (entity.m_9236_().m_5776_() || !(entity instanceof ServerPlayer player)) return;

        String desiredBeam = enabled ? instance.getProperty(BEAM_ID) : "";
        // A missing key reads as the empty string, so a disabled player with no beam matches here
        // and nothing is sent.
        String currentBeam = player.getPersistentData().m_128461_("cws_active_beam");
        if (desiredBeam.equals(currentBeam)) return;

        // The key is removed rather than left blank, so the absence of the key is what marks "no
        // beam".
        if (desiredBeam.isEmpty()) {
            player.getPersistentData().m_128473_("cws_active_beam");
        } else {
            player.getPersistentData().m_128359_("cws_active_beam", desiredBeam);
        }
        // Sent only on change, carrying the player's UUID and the new id, which is empty when the
        // beam stops.
        PacketHandler.INSTANCE.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player),
                new BeamSyncPacket(player.m_20148_(), desiredBeam));
    }

    @Override
    public void lastTick(LivingEntity entity, AbilityInstance instance, IPowerHolder holder, boolean enabled) {
        // Also runs when the power is taken away: the beam stops as when disabled.
        tick(entity, instance, holder, false);
    }

    @Override
    public String getDocumentationDescription() {
        return "Fires the JSON beam with the given ID while enabled.";
    }
}
