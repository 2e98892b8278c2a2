/*
 * Defines a Palladium condition with no properties that asks PossessionManager whether the current
 * entity is being possessed. It returns false for a null entity or when m_9236_().m_5776_()
 * reports true. Only then does it consult PossessionManager.
 */
package net.jalsanex.corewithstuff.condition;

import com.google.gson.JsonObject;

import net.minecraft.world.entity.LivingEntity;
import net.threetag.palladium.condition.Condition;
import net.threetag.palladium.condition.ConditionSerializer;
import net.threetag.palladium.util.context.DataContext;
import net.jalsanex.corewithstuff.possession.PossessionManager;

public class IsPossessedCondition extends Condition {

    @Override
    public boolean active(DataContext context) {
        LivingEntity entity = context.getLivingEntity();
        // The null check must come first so that m_9236_ is never called on a null entity.
        return entity != null && !entity.m_9236_().m_5776_() && PossessionManager.isPossessed(entity);
    }

    @Override
    public ConditionSerializer getSerializer() {
        return CWSConditionSerializers.IS_POSSESSED.get();
    }

    public static class Serializer extends ConditionSerializer {

        @Override
        public Condition make(JsonObject data) {
            return new IsPossessedCondition();
        }

        @Override
        public String getDocumentationDescription() {
            return "Checks whether the current entity is being possessed by another entity.";
        }
    }
}
