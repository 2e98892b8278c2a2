/*
 * Tracks which entities are immune to possession. The first tick adds the ability instance to a
 * set keyed by the entity's UUID, the last tick removes it, and isImmune reports whether that set
 * is non-empty. PossessionAbility calls isImmune before starting a possession, and clear drops
 * every instance for an entity at once.
 */
package net.jalsanex.corewithstuff.ability;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.world.entity.LivingEntity;
import net.threetag.palladium.power.IPowerHolder;
import net.threetag.palladium.power.ability.Ability;
import net.threetag.palladium.power.ability.AbilityInstance;

/**
 * Protects the holder from being targeted by CoreWithStuff possession while enabled.
 */
public class PossessionImmunityAbility extends Ability {

    /**
     * Static and shared by all entities on the server. A set per UUID lets several immunity
     * instances overlap, so immunity lasts until the last of them ends.
     */
    private static final Map<UUID, Set<AbilityInstance>> ACTIVE = new HashMap<>();

    @Override
    public void firstTick(LivingEntity entity, AbilityInstance instance, IPowerHolder holder, boolean enabled) {
        if (!enabled || entity.m_9236_().m_5776_()) {
            return;
        }
        // Only the first tick registers, so an instance that starts disabled and is enabled later
        // is never added.
        ACTIVE.computeIfAbsent(entity.m_20148_(), id -> new HashSet<>()).add(instance);
    }

    @Override
    public void lastTick(LivingEntity entity, AbilityInstance instance, IPowerHolder holder, boolean enabled) {
        if (entity.m_9236_().m_5776_()) {
            return;
        }
        Set<AbilityInstance> instances = ACTIVE.get(entity.m_20148_());
        if (instances == null) {
            return;
        }
        instances.remove(instance);
        // Removing the empty set keeps isImmune false and stops the map from filling with stale
        // UUIDs.
        if (instances.isEmpty()) {
            ACTIVE.remove(entity.m_20148_());
        }
    }

    public static boolean isImmune(LivingEntity entity) {
        if (entity == null) {
            return false;
        }
        Set<AbilityInstance> instances = ACTIVE.get(entity.m_20148_());
        return instances != null && !instances.isEmpty();
    }

    public static void clear(LivingEntity entity) {
        if (entity != null) {
            ACTIVE.remove(entity.m_20148_());
        }
    }

    @Override
    public String getDocumentationDescription() {
        return "Prevents the entity from being targeted by CoreWithStuff possession while this ability is active.";
    }
}
