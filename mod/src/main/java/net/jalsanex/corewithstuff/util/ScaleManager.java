/*
 * Stores per-entity scale settings in a "cws_scale_data" compound inside the entity's persistent
 * data, with one child tag per lowercase ScaleType name that holds value, target, lerp_ticks,
 * delay and persist keys. Each setter reads a type's tag, edits it and writes it back through
 * saveScaleData. Changes to scale then re-apply attribute modifiers and, on one side of the level
 * check, broadcast the whole compound in a SyncScalePacket. Effective multipliers come from
 * computeScale, which multiplies a type's value by the values of its parents.
 */
package net.jalsanex.corewithstuff.util;

import java.util.ArrayList;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraftforge.common.ForgeMod;
import net.jalsanex.corewithstuff.network.ModMessages;
import net.jalsanex.corewithstuff.network.SyncScalePacket;

public class ScaleManager {

    /**
     * Records a target and a tick count but leaves an existing value untouched, so the stored
     * value only moves when other code steps it toward the target; a tag with no value gets 1.0.
     * Example: on a fresh entity, setScale(e, HEIGHT, 2f, 0) stores value 1.0, target 2.0 and
     * lerp_ticks 3.
     */
    public static void setScale(Entity entity, ScaleType type, float targetValue, int durationTicks) {
        CompoundTag data = getScaleData(entity, type);
        float currentVal = data.m_128441_("value") ? data.m_128457_("value") : 1.0f;

        // Zero or negative durations become 3 ticks, which is what the three-argument overload
        // relies on.
        if (durationTicks <= 0) durationTicks = 3;
        data.m_128350_("target", targetValue);
        data.m_128405_("lerp_ticks", durationTicks);
        if (!data.m_128441_("value")) data.m_128350_("value", currentVal);

        saveScaleData(entity, type, data);
        applyAttributesAndSync(entity);
    }

    public static void setScale(Entity entity, ScaleType type, float targetValue) {
        setScale(entity, type, targetValue, 0);
    }

    public static float getScale(Entity entity, ScaleType type) {
        CompoundTag data = getScaleData(entity, type);
        return data.m_128441_("value") ? data.m_128457_("value") : 1.0f;
    }

    /**
     * Falls back to the current value when no target was set, so the arithmetic helpers below also
     * work on untouched types.
     */
    public static float getTargetScale(Entity entity, ScaleType type) {
        CompoundTag data = getScaleData(entity, type);
        return data.m_128441_("target") ? data.m_128457_("target") : getScale(entity, type);
    }

    /**
     * Uses current values, not targets, and walks parents until it reaches a type without one.
     * Example: STEP_HEIGHT 1.5, MOTION 2 and BASE 0.5 give 1.5 × 2 × 0.5 = 1.5.
     */
    public static float computeScale(Entity entity, ScaleType type) {
        float scale = getScale(entity, type);
        ScaleType parent = type.getParent();
        while (parent != null) {
            scale *= getScale(entity, parent);
            parent = parent.getParent();
        }
        return scale;
    }

    /**
     * Builds on the pending target rather than the current value, so quick calls stack: with
     * target 2, two calls to addScale by 0.5 give target 3.
     */
    public static void addScale(Entity entity, ScaleType type, float amount, int duration) {
        setScale(entity, type, getTargetScale(entity, type) + amount, duration);
    }

    public static void subtractScale(Entity entity, ScaleType type, float amount, int duration) {
        setScale(entity, type, getTargetScale(entity, type) - amount, duration);
    }

    public static void multiplyScale(Entity entity, ScaleType type, float amount, int duration) {
        setScale(entity, type, getTargetScale(entity, type) * amount, duration);
    }

    public static void divideScale(Entity entity, ScaleType type, float amount, int duration) {
        // A zero divisor leaves the data unchanged and sends nothing.
        if (amount != 0) {
            setScale(entity, type, getTargetScale(entity, type) / amount, duration);
        }
    }

    /**
     * Only saves the tag; unlike setScale, it neither re-applies attributes nor syncs clients.
     */
    public static void setDelay(Entity entity, ScaleType type, int ticks) {
        CompoundTag data = getScaleData(entity, type);
        data.m_128405_("delay", ticks);
        saveScaleData(entity, type, data);
    }

    public static int getDelay(Entity entity, ScaleType type) {
        return getScaleData(entity, type).m_128451_("delay");
    }

    public static void setPersist(Entity entity, ScaleType type, boolean persist) {
        CompoundTag data = getScaleData(entity, type);
        data.m_128379_("persist", persist);
        saveScaleData(entity, type, data);
    }

    public static boolean getPersist(Entity entity, ScaleType type) {
        return getScaleData(entity, type).m_128471_("persist");
    }

    /**
     * A null type drops the whole container, and any other type drops only that type's tag; in
     * both cases attributes are then recomputed and synced.
     */
    public static void resetScale(Entity entity, ScaleType type) {
        if (type == null) {
            entity.getPersistentData().m_128473_("cws_scale_data");
        } else {
            CompoundTag allData = entity.getPersistentData().m_128469_("cws_scale_data");
            allData.m_128473_(type.name().toLowerCase());
            entity.getPersistentData().m_128365_("cws_scale_data", allData);
        }
        applyAttributesAndSync(entity);
    }

    public static void resetPersist(Entity entity, ScaleType type) {
        if (type == null) {
            // Writes persist=false for every type, which creates a tag for types that had none.
            for (ScaleType t : ScaleType.values()) {
                setPersist(entity, t, false);
            }
        } else {
            setPersist(entity, type, false);
        }
    }

    /**
     * Keys are lowercase enum names, the same strings that ScaleType.NAMES lists; callers that
     * edit the returned tag pair it with saveScaleData.
     */
    private static CompoundTag getScaleData(Entity entity, ScaleType type) {
        CompoundTag allData = entity.getPersistentData().m_128469_("cws_scale_data");
        return allData.m_128469_(type.name().toLowerCase());
    }

    /**
     * Writes both levels back so that the edit lands in the entity's persistent data.
     */
    private static void saveScaleData(Entity entity, ScaleType type, CompoundTag typeData) {
        CompoundTag allData = entity.getPersistentData().m_128469_("cws_scale_data");
        allData.m_128365_(type.name().toLowerCase(), typeData);
        entity.getPersistentData().m_128365_("cws_scale_data", allData);
    }

    /**
     * Removes each type tag whose persist flag is not set, and removes the container itself if
     * that leaves it empty; nothing is re-applied or synced here.
     */
    public static void cleanNonPersistent(Entity entity) {
        CompoundTag allData = entity.getPersistentData().m_128469_("cws_scale_data");
        if (allData.m_128456_()) return;

        boolean changed = false;
        // The keys are copied into a list first so that entries can be removed inside the loop.
        for (String key : new ArrayList<>(allData.m_128431_())) {
            CompoundTag typeData = allData.m_128469_(key);
            if (!typeData.m_128471_("persist")) {
                allData.m_128473_(key);
                changed = true;
            }
        }

        if (changed) {
            if (allData.m_128456_()) {
                entity.getPersistentData().m_128473_("cws_scale_data");
            } else {
                entity.getPersistentData().m_128365_("cws_scale_data", allData);
            }
        }
    }

    /**
     * Each attribute gets a UUID derived from a fixed string, so every call produces the same id
     * and applyModifier can remove the previous modifier before adding a new one.
     */
    public static void applyAttributes(Entity entity) {
        entity.m_6210_();
        if (entity instanceof LivingEntity living) {
            applyModifier(living, Attributes.f_22279_, UUID.nameUUIDFromBytes("cws-speed".getBytes()), "CWS Speed", ScaleType.MOTION);
            applyModifier(living, Attributes.f_22276_, UUID.nameUUIDFromBytes("cws-health".getBytes()), "CWS Health", ScaleType.HEALTH);
            applyModifier(living, Attributes.f_22281_, UUID.nameUUIDFromBytes("cws-attack".getBytes()), "CWS Attack", ScaleType.ATTACK);
            applyModifier(living, Attributes.f_22283_, UUID.nameUUIDFromBytes("cws-atk-speed".getBytes()), "CWS Attack Speed", ScaleType.ATTACK_SPEED);
            applyModifier(living, ForgeMod.BLOCK_REACH.get(), UUID.nameUUIDFromBytes("cws-block-reach".getBytes()), "CWS Block Reach", ScaleType.BLOCK_REACH);
            applyModifier(living, ForgeMod.ENTITY_REACH.get(), UUID.nameUUIDFromBytes("cws-entity-reach".getBytes()), "CWS Entity Reach", ScaleType.ENTITY_REACH);
            applyModifier(living, ForgeMod.STEP_HEIGHT_ADDITION.get(), UUID.nameUUIDFromBytes("cws-step".getBytes()), "CWS Step Height", ScaleType.STEP_HEIGHT);
        }
    }

    public static void applyAttributesAndSync(Entity entity) {
        applyAttributes(entity);
        // On the side where this check is false, the full container goes to all clients together
        // with the id from m_19879_.
        if (!entity.m_9236_().m_5776_()) {
            ModMessages.sendToAllClients(new SyncScalePacket(entity.m_19879_(), entity.getPersistentData().m_128469_("cws_scale_data")));
        }
    }

    /**
     * Skips attributes the entity lacks. Because it removes first and adds only when the
     * multiplier differs from 1, a scale back at 1 leaves no modifier.
     */
    private static void applyModifier(LivingEntity entity, Attribute attribute, UUID id, String name, ScaleType type) {
        AttributeInstance instance = entity.m_21051_(attribute);
        if (instance != null) {
            instance.m_22120_(id);
            float mult = computeScale(entity, type);
            if (mult != 1.0f) {
                // Example: a multiplier of 2 with getStepHeight returning 0.6 adds an ADDITION
                // modifier of 0.6.
                if (attribute == ForgeMod.STEP_HEIGHT_ADDITION.get()) {
                    // The step attribute is additive with a zero base, so the scaled difference of the
                    // current step height is added instead.
                    instance.m_22118_(new AttributeModifier(id, name, (mult - 1.0f) * entity.getStepHeight(), AttributeModifier.Operation.ADDITION));
                } else {
                    // MULTIPLY_TOTAL with mult − 1 yields a final factor of mult: at 1.5 it adds
                    // 0.5 and scales the total by 1.5, and at 0.5 it adds −0.5 and halves it.
                    instance.m_22118_(new AttributeModifier(id, name, mult - 1.0f, AttributeModifier.Operation.MULTIPLY_TOTAL));
                }
            }
        }
    }

    /**
     * Returns the container as read, for callers that need every type at once.
     */
    public static CompoundTag getAllScaleNbt(Entity entity) {
        return entity.getPersistentData().m_128469_("cws_scale_data");
    }
}
