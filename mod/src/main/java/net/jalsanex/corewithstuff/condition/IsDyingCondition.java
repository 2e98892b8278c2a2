/*
 * A stateless condition whose result is the entity's m_21224_ check, or false when there is no
 * entity. Its serializer takes no properties.
 */
package net.jalsanex.corewithstuff.condition;

import com.google.gson.JsonObject;

import net.minecraft.world.entity.LivingEntity;
import net.threetag.palladium.condition.Condition;
import net.threetag.palladium.condition.ConditionSerializer;
import net.threetag.palladium.util.context.DataContext;

public class IsDyingCondition extends Condition {

    public IsDyingCondition() {}

    @Override
    public boolean active(DataContext context) {
        LivingEntity entity = context.getLivingEntity();
        if (entity == null) return false;

        // No health value is read here. The result comes entirely from m_21224_.
        return entity.m_21224_();
    }

    @Override
    public ConditionSerializer getSerializer() {
        return CWSConditionSerializers.IS_DYING.get();
    }

    public static class Serializer extends ConditionSerializer {
        @Override
        public Condition make(JsonObject json) {
            return new IsDyingCondition();
        }

        @Override
        public String getDocumentationDescription() {
            return "Activates when the entity is currently dying or dead (health is 0).";
        }
    }
}
