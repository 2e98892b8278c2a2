/*
 * Defines a Palladium condition that is true when the entity, acting as possessor, has a possessed
 * entity whose registered type ID is in a configured list. The possessed entity is looked up in
 * PossessionManager by the possessor's UUID. Its type is then resolved to an ID through the Forge
 * entity type registry and checked against the list. The nested Serializer reads possessed_mob as
 * one ID or an array, defaulting to minecraft:player.
 */
package net.jalsanex.corewithstuff.condition;

import com.google.gson.JsonObject;

import java.util.Collections;
import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.registries.ForgeRegistries;
import net.threetag.palladium.condition.Condition;
import net.threetag.palladium.condition.ConditionSerializer;
import net.threetag.palladium.util.context.DataContext;
import net.threetag.palladium.util.property.PalladiumProperty;
import net.threetag.palladium.util.property.ResourceLocationListProperty;
import net.jalsanex.corewithstuff.possession.PossessionManager;

public class PossessedMobCondition extends Condition {

    private final List<ResourceLocation> expected;

    public PossessedMobCondition(List<ResourceLocation> expected) {
        // A null list becomes empty, which makes the condition false for every entity. Otherwise
        // the list is copied, so later changes to the caller's list have no effect; List.copyOf
        // throws on null elements.
        this.expected = expected == null ? java.util.Collections.emptyList() : List.copyOf(expected);
    }

    @Override
    public boolean active(DataContext context) {
        LivingEntity entity = context.getLivingEntity();
        // Same early exit as IsPossessedCondition: a null entity or a true m_9236_().m_5776_()
        // gives false before PossessionManager is asked.
        if (entity == null || entity.m_9236_().m_5776_()) {
            return false;
        }

        LivingEntity possessed = PossessionManager.getPossessedEntity(entity.m_20148_());
        if (possessed == null) {
            return false;
        }

        ResourceLocation current = ForgeRegistries.ENTITY_TYPES.getKey(possessed.m_6095_());
        // Matching is exact on the full ID. For example, with [minecraft:zombie] configured, a
        // possessed minecraft:husk gives false.
        return current != null && this.expected.contains(current);
    }

    @Override
    public ConditionSerializer getSerializer() {
        return CWSConditionSerializers.POSSESSED_MOB.get();
    }

    public static class Serializer extends ConditionSerializer {

        private static final PalladiumProperty<List<ResourceLocation>> POSSESSED_MOB = new ResourceLocationListProperty("possessed_mob").configurable("Entity types currently being possessed. Accepts one entity ID or an array of entity IDs.");

        public Serializer() {
            this.withProperty(POSSESSED_MOB, Collections.singletonList(new ResourceLocation("minecraft:player")));
        }

        @Override
        public Condition make(JsonObject data) {
            return new PossessedMobCondition(this.getProperty(data, POSSESSED_MOB));
        }

        @Override
        public String getDocumentationDescription() {
            return "Checks whether the current entity is possessing any of the configured entity types.";
        }
    }
}
