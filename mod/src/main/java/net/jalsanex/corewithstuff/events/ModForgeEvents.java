/*
 * Applies per-entity scale factors from ScaleManager to Forge events and registers the mod's
 * command groups: damage, knockback strength, mining speed, fall distance and dropped item size
 * are all scaled here. Scale state lives in each entity's persistent NBT under "cws_scale_data",
 * with one compound per scale type key. onLivingTick steps each type's "lerp_ticks" interpolation
 * toward "target" and counts "delay" down to a reset, then reapplies attributes. Joining a level
 * cleans non-persistent entries and resyncs, and a player clone keeps only entries flagged
 * "persist".
 */
package net.jalsanex.corewithstuff.events;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingFallEvent;
import net.minecraftforge.event.entity.living.LivingKnockBackEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.jalsanex.corewithstuff.command.ModCommands;
import net.jalsanex.corewithstuff.command.OpenFastTravelCommand;
import net.jalsanex.corewithstuff.command.PlanetBodyCommand;
import net.jalsanex.corewithstuff.command.ScaleCommand;
import net.jalsanex.corewithstuff.nexus.NexusCommands;
import net.jalsanex.corewithstuff.util.ScaleManager;
import net.jalsanex.corewithstuff.util.ScaleType;

@Mod.EventBusSubscriber(modid = "corewithstuff", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class ModForgeEvents {

    @SubscribeEvent
    public static void onCommandsRegister(RegisterCommandsEvent event) {
        ScaleCommand.register(event.getDispatcher());
        ModCommands.register(event.getDispatcher());
        NexusCommands.register(event.getDispatcher());
        OpenFastTravelCommand.register(event.getDispatcher());
        PlanetBodyCommand.register(event.getDispatcher());
    }

    // -------------------------------------------------------------------------
    // COMBAT & INTERACTION
    // -------------------------------------------------------------------------

    @SubscribeEvent
    public static void onLivingDamage(LivingDamageEvent event) {
        // Defense
        float defenseScale = ScaleManager.computeScale(event.getEntity(), ScaleType.DEFENSE);
        // Defense divides incoming damage, so a defense scale of 2.0 turns 10 damage into 5. Zero
        // and negative scales are skipped, which keeps the division off zero and keeps the damage
        // sign from flipping.
        if (defenseScale != 1.0F && defenseScale > 0.0F) {
            event.setAmount(event.getAmount() / defenseScale);
        }

        // Attack (Attacker Logic)
        if (event.getSource().m_7639_() instanceof LivingEntity attacker) {
            // The attack scale comes from the entity the damage source returns, not from the
            // victim, and it is skipped when that entity is absent or not living. Both factors act
            // on the same amount, so 10 damage with defense 2.0 and attack 3.0 ends at 15.
            float attackScale = ScaleManager.computeScale(attacker, ScaleType.ATTACK);
            if (attackScale != 1.0F) {
                event.setAmount(event.getAmount() * attackScale);
            }
        }
    }

    @SubscribeEvent
    public static void onKnockback(LivingKnockBackEvent event) {
        // The scale is read from the entity that m_21188_() returns on the pushed entity, not from
        // the pushed entity itself. When that call returns null, strength is left alone; a scale
        // of 2.0 turns strength 0.4 into 0.8.
        if (event.getEntity().m_21188_() != null) {
            float kbScale = ScaleManager.computeScale(event.getEntity().m_21188_(), ScaleType.KNOCKBACK);
            if (kbScale != 1.0F) {
                event.setStrength(event.getStrength() * kbScale);
            }
        }
    }

    @SubscribeEvent
    public static void onBreakSpeed(PlayerEvent.BreakSpeed event) {
        float miningScale = ScaleManager.computeScale(event.getEntity(), ScaleType.MINING_SPEED);
        if (miningScale != 1.0F) {
            // This builds on getOriginalSpeed, so a new speed set earlier by another listener is
            // replaced; a scale of 1.5 turns 4.0 into 6.0.
            event.setNewSpeed(event.getOriginalSpeed() * miningScale);
        }
    }

    @SubscribeEvent
    public static void onFallDamage(LivingFallEvent event) {
        float fallScale = ScaleManager.computeScale(event.getEntity(), ScaleType.FALLING);
        if (fallScale != 1.0F) {
            // The fall distance is scaled instead of the damage, so with a scale of 0.5 a 10-block
            // fall counts as 5.
            event.setDistance(event.getDistance() * fallScale);
        }
    }

    @SubscribeEvent
    public static void onLivingDrops(LivingDropsEvent event) {
        float dropScale = ScaleManager.computeScale(event.getEntity(), ScaleType.DROPS);
        if (dropScale != 1.0F) {
            for (ItemEntity drop : event.getDrops()) {
                // Each dropped item entity gets its BASE scale set to the dead entity's drop
                // scale at once: an item gets no living tick to run the lerp.
                ScaleManager.setScale(drop, ScaleType.BASE, dropScale, 0);
                // Writes the "base" value directly after setScale, so the stored current value
                // already equals dropScale.
                ScaleManager.getAllScaleNbt(drop).m_128469_("base").m_128350_("value", dropScale);
                drop.m_6210_();
            }
        }
    }

    // -------------------------------------------------------------------------
    // LIFECYCLE & CLEANUP
    // -------------------------------------------------------------------------

    @SubscribeEvent
    public static void onLivingTick(LivingEvent.LivingTickEvent event) {
        LivingEntity entity = event.getEntity();
        CompoundTag persistentData = entity.getPersistentData();

        if (!persistentData.m_128441_("cws_scale_data")) {
            return;
        }

        CompoundTag allData = persistentData.m_128469_("cws_scale_data");
        if (allData.m_128456_()) return;

        boolean attributesChanged = false;
        // The keys are copied so the loop walks a fixed snapshot, even if a call inside it changes
        // allData's key set.
        List<String> typesToUpdate = new ArrayList<>(allData.m_128431_());

        for (String key : typesToUpdate) {
            CompoundTag typeData = allData.m_128469_(key);
            boolean dataUpdated = false;

            if (typeData.m_128441_("lerp_ticks")) {
                int ticks = typeData.m_128451_("lerp_ticks");
                if (ticks > 0) {
                    float currentVal = typeData.m_128457_("value");
                    float targetVal = typeData.m_128457_("target");
                    // Each step covers the remaining gap divided by the ticks left, which makes
                    // the steps linear. Going from 1.0 to 2.0 over 4 ticks gives 1.25, 1.5, 1.75,
                    // then 2.0, at which point the value snaps to target and lerp_ticks is
                    // removed.
                    float newVal = currentVal + (targetVal - currentVal) / ticks;
                    ticks--;

                    typeData.m_128350_("value", newVal);
                    typeData.m_128405_("lerp_ticks", ticks);

                    if (ticks <= 0) {
                        typeData.m_128350_("value", targetVal);
                        typeData.m_128473_("lerp_ticks");
                    }

                    dataUpdated = true;
                    attributesChanged = true;
                }
            }

            // The delay countdown is skipped while the level's m_5776_() is true, and delays of 0
            // or less are ignored.
            if (!entity.m_9236_().m_5776_() && typeData.m_128441_("delay")) {
                int delay = typeData.m_128451_("delay");
                if (delay > 0) {
                    delay--;
                    typeData.m_128405_("delay", delay);
                    dataUpdated = true;

                    if (delay == 0) {
                        // A key that fromName doesn't recognise gets no reset, but its pass still
                        // ends at the continue.
                        ScaleType type = ScaleType.fromName(key);
                        if (type != null) {
                            ScaleManager.resetScale(entity, type);
                        }
                        continue;
                    }
                }
            }

            if (dataUpdated) {
                allData.m_128365_(key, typeData);
            }
        }

        // Attributes are reapplied once, after all keys are processed, and only when a lerp step
        // ran; a delay countdown alone doesn't trigger this.
        if (attributesChanged) {
            ScaleManager.applyAttributes(entity);
        }
    }

    @SubscribeEvent
    public static void onEntityJoinLevel(EntityJoinLevelEvent event) {
        if (!event.getLevel().m_5776_() && event.getEntity() instanceof LivingEntity) {
            // Cleaning runs first, so the attributes and synced state are built from the scale
            // data left after that cleaning.
            ScaleManager.cleanNonPersistent(event.getEntity());
            ScaleManager.applyAttributesAndSync(event.getEntity());
        }
    }

    @SubscribeEvent
    public static void onPlayerClone(PlayerEvent.Clone event) {
        CompoundTag oldData = event.getOriginal().getPersistentData().m_128469_("cws_scale_data");
        if (!oldData.m_128456_()) {
            CompoundTag newData = new CompoundTag();
            for (String key : oldData.m_128431_()) {
                CompoundTag typeData = oldData.m_128469_(key);
                // Only entries whose "persist" flag is true reach the new player.
                if (typeData.m_128471_("persist")) {
                    newData.m_128365_(key, typeData.m_6426_());
                }
            }
            // The new player's data is replaced only when at least one entry survived the filter.
            if (!newData.m_128456_()) {
                event.getEntity().getPersistentData().m_128365_("cws_scale_data", newData);
            }
        }
    }
}
