/*
 * Keeps a player's trail in step with an ability's enabled state on the server. While the ability
 * is enabled, it sets the TRAILS attribute to 1 and stores the configured trail ID in persistent
 * data under "cws_active_trail". When the ability is disabled or removed, it sets the attribute to
 * 0 and deletes that key. A TrailSyncPacket goes to the player and to everyone tracking them only
 * when the stored ID changes. The stored key therefore doubles as a record of what was last sent.
 */
package net.jalsanex.corewithstuff.ability;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraftforge.network.PacketDistributor;
import net.threetag.palladium.power.IPowerHolder;
import net.threetag.palladium.power.ability.Ability;
import net.threetag.palladium.power.ability.AbilityInstance;
import net.threetag.palladium.util.property.PalladiumProperty;
import net.threetag.palladium.util.property.StringProperty;
import net.jalsanex.corewithstuff.init.ModAttributes;
import net.jalsanex.corewithstuff.network.PacketHandler;
import net.jalsanex.corewithstuff.network.TrailSyncPacket;

public class ActiveTrailAbility extends Ability {

    /**
     * Defaults to empty. An empty ID removes the stored key, just as disabling does, although the
     * attribute is still set to 1 while the ability is enabled.
     */
    public static final PalladiumProperty<String> TRAIL_ID = new StringProperty("trail_id")
            .configurable("The ID of the JSON trail to apply (e.g. 'yourtrail').");

    public ActiveTrailAbility() {
        this.withProperty(TRAIL_ID, "");
    }

    /** A removed power gets no more ticks: this clears what the disabled tick clears. */
    @Override
    public void lastTick(LivingEntity entity, AbilityInstance instance, IPowerHolder holder, boolean enabled) {
        // Passing false instead of enabled means this final call always resets the attribute and
        // the trail, even when the power was active.
        tick(entity, instance, holder, false);
    }

    @Override
    public void tick(LivingEntity entity, AbilityInstance instance, IPowerHolder holder, boolean enabled) {
        // Returns early when m_5776_ on the entity's level is true, so the attribute, the data and
        // the packets are handled only in the other case.
        if (entity.m_9236_().m_5776_()) return;

        // Entities that are not server players pass through with no effect.
        if (entity instanceof ServerPlayer player) {

            // 1. Attribüyü Aç/Kapat
            AttributeInstance trailAttr = player.m_21051_(ModAttributes.TRAILS.get());
            // When the player has no TRAILS attribute, only the trail data and packet steps run.
            if (trailAttr != null) {
                if (enabled) {
                    // Checking the value first avoids writing the same value again on every tick.
                    if (trailAttr.m_22115_() != 1.0) trailAttr.m_22100_(1.0);
                } else {
                    if (trailAttr.m_22115_() != 0.0) trailAttr.m_22100_(0.0);
                }
            }

            // 2. Hedef İzi Belirle
            String desiredTrail = enabled ? instance.getProperty(TRAIL_ID) : "";
            // A mismatch triggers exactly one update. For example, a stored "" against a
            // configured "yourtrail" sends a packet once, and later ticks then find the two values
            // equal.
            String currentTrail = player.getPersistentData().m_128461_("cws_active_trail");

            // 3. Duruma göre NBT'yi Ayarla ve Ağ Paketi Gönder
            if (!desiredTrail.equals(currentTrail)) {

                // NBT kısmını hallet
                if (desiredTrail.isEmpty()) {
                    player.getPersistentData().m_128473_("cws_active_trail");
                } else {
                    player.getPersistentData().m_128359_("cws_active_trail", desiredTrail);
                }

                // Oyuncuyu izleyenlere ve oyuncunun kendisine paketi gönder
                PacketHandler.INSTANCE.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player),
                        new TrailSyncPacket(player.m_20148_(), desiredTrail));
            }

        }
    }
}
