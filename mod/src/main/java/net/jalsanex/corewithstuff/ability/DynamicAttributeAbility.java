/*
 * Turns a scoreboard score into one attribute modifier on a server-side player. Each enabled tick
 * reads the named objective, multiplies the score by the configured amount, and keeps a single
 * modifier at that value on the chosen attribute. The modifier is keyed by the configured UUID.
 * When the score changes, the new value is stored in the player's persistent data and pushed both
 * to ScoreboardSyncEvent's cache and to the player's client through SyncOverlayScorePacket.
 * Disabled ticks and the last tick remove the modifier by the same UUID, which ties each add to
 * its later removal.
 */
package net.jalsanex.corewithstuff.ability;

import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.scores.Objective;
import net.minecraftforge.network.PacketDistributor;
import net.threetag.palladium.power.IPowerHolder;
import net.threetag.palladium.power.ability.Ability;
import net.threetag.palladium.power.ability.AbilityInstance;
import net.threetag.palladium.util.property.AttributeProperty;
import net.threetag.palladium.util.property.DoubleProperty;
import net.threetag.palladium.util.property.IntegerProperty;
import net.threetag.palladium.util.property.PalladiumProperty;
import net.threetag.palladium.util.property.StringProperty;
import net.threetag.palladium.util.property.UUIDProperty;
import net.jalsanex.corewithstuff.events.ScoreboardSyncEvent;
import net.jalsanex.corewithstuff.network.PacketHandler;
import net.jalsanex.corewithstuff.network.SyncOverlayScorePacket;

public class DynamicAttributeAbility extends Ability {

    public static final PalladiumProperty<Attribute> ATTRIBUTE = new AttributeProperty("attribute").configurable("The attribute to modify.");
    public static final PalladiumProperty<String> SCOREBOARD = new StringProperty("scoreboard").configurable("The name of the scoreboard objective to read.");
    public static final PalladiumProperty<Double> AMOUNT = new DoubleProperty("amount").configurable("The multiplier per scoreboard point");
    public static final PalladiumProperty<Integer> OPERATION = new IntegerProperty("operation").configurable("0: ADDITION, 1: MULTIPLY_BASE, 2: MULTIPLY_TOTAL");
    /**
     * Lookup, removal and add all go by this UUID, so two abilities on one attribute with the same
     * UUID would overwrite each other's modifier.
     */
    public static final PalladiumProperty<java.util.UUID> UUID_PROP = new UUIDProperty("uuid").configurable("Unique ID. CHANGE THIS for new abilities!");

    public DynamicAttributeAbility() {
        this.withProperty(ATTRIBUTE, Attributes.f_22281_);
        this.withProperty(SCOREBOARD, "strength");
        this.withProperty(AMOUNT, 1.0D);
        this.withProperty(OPERATION, 0);
        this.withProperty(UUID_PROP, java.util.UUID.fromString("d8d1d61d-14a1-4302-95b6-797371569420"));
    }

    @Override
    public void tick(LivingEntity entity, AbilityInstance instance, IPowerHolder holder, boolean enabled) {
        if (entity.m_9236_().m_5776_() || !(entity instanceof ServerPlayer player)) return;
        Attribute attribute = instance.getProperty(ATTRIBUTE);
        AttributeInstance instanceAtr = player.m_21051_(attribute);
        if (instanceAtr == null) return;

        if (enabled) {
            String scoreName = instance.getProperty(SCOREBOARD);
            double amountPerPoint = instance.getProperty(AMOUNT);
            int op = instance.getProperty(OPERATION);
            // Use the configurable UUID from the property
            java.util.UUID modUUID = instance.getProperty(UUID_PROP);

            // Stays 0 when the objective does not exist, which makes finalValue 0 and sends the
            // tick down the removal path below.
            int scoreValue = 0;
            Objective obj = player.m_36329_().m_83477_(scoreName);
            if (obj != null) {
                scoreValue = player.m_36329_().m_83471_(player.m_6302_(), obj).m_83400_();
                String cacheKey = "cws_last_score_" + scoreName;
                // Integer.MIN_VALUE stands for "never cached", so the first tick with an existing
                // objective counts as a change and syncs, unless the score itself is
                // Integer.MIN_VALUE.
                int lastScore = player.getPersistentData().m_128441_(cacheKey) ? player.getPersistentData().m_128451_(cacheKey) : Integer.MIN_VALUE;

                // Syncing only on change keeps the cache update and packet off the other ticks.
                // The cache key includes the objective name, so abilities that read different
                // objectives cache their scores separately.
                if (scoreValue != lastScore) {
                    player.getPersistentData().m_128405_(cacheKey, scoreValue);
                    ScoreboardSyncEvent.updateCacheManually(player, scoreName, scoreValue);
                    PacketHandler.INSTANCE.send(PacketDistributor.PLAYER.with(() -> player), new SyncOverlayScorePacket(scoreName, scoreValue));
                }
            }

            // Example: a score of 5 with an amount of 0.5 gives a modifier value of 2.5.
            double finalValue = scoreValue * amountPerPoint;
            AttributeModifier modifier = instanceAtr.m_22111_(modUUID);

            // A zero result keeps no modifier at all rather than one with amount 0. Either a score
            // of 0 or an amount of 0 lands here.
            if (finalValue == 0.0) {
                if (modifier != null) instanceAtr.m_22120_(modUUID);
                return;
            }

            if (modifier != null) {
                // If the value or operation changed, remove it so we can re-add with the new value
                if (modifier.m_22218_() != finalValue || modifier.m_22217_().m_22235_() != op) {
                    // The old modifier is removed before re-adding, so the add below never meets a
                    // modifier with the same UUID. Setting modifier to null sends control into
                    // that add.
                    instanceAtr.m_22120_(modUUID);
                    modifier = null;
                }
            }

            // Reached only when no modifier existed or the old one was just removed. A modifier
            // whose value and operation still match is left untouched, so a steady score does no
            // attribute work.
            if (modifier == null) {
                AttributeModifier.Operation opEnum = AttributeModifier.Operation.m_22236_(op);
                modifier = new AttributeModifier(modUUID, "Palladium Dynamic Attribute", finalValue, opEnum);
                instanceAtr.m_22125_(modifier);
            }
        } else {
            // The disabled path reuses lastTick's removal, so switching the ability off drops the
            // modifier on the next tick.
            lastTick(entity, instance, holder, false);
        }
    }

    @Override
    public void lastTick(LivingEntity entity, AbilityInstance instance, IPowerHolder holder, boolean enabled) {
        Attribute attribute = instance.getProperty(ATTRIBUTE);
        // Unlike tick, this has no side or player check and returns early on a null attribute. A
        // missing attribute instance means there is nothing to remove.
        if (attribute == null || entity.m_21051_(attribute) == null) return;
        java.util.UUID modUUID = instance.getProperty(UUID_PROP);
        if (entity.m_21051_(attribute).m_22111_(modUUID) != null) {
            entity.m_21051_(attribute).m_22120_(modUUID);
        }
    }

    @Override
    public String getDocumentationDescription() {
        return "Dynamically scales an attribute modifier based on a specified scoreboard value.";
    }
}
