/*
 * A stateless condition that is true while the entity's f_20916_ value is above zero and false
 * when there is no entity. Its serializer has no properties.
 */
package net.jalsanex.corewithstuff.condition;

import com.google.gson.JsonObject;

import net.minecraft.world.entity.LivingEntity;
import net.threetag.palladium.condition.Condition;
import net.threetag.palladium.condition.ConditionSerializer;
import net.threetag.palladium.util.context.DataContext;

public class HitCondition extends Condition {

    @Override
    public boolean active(DataContext context) {
        LivingEntity entity = context.getLivingEntity();
        if (entity == null) return false;

        // Any positive value passes. IdleCondition's hit option tests this same field and rejects
        // on it instead.
        return entity.f_20916_ > 0;
    }

    @Override
    public ConditionSerializer getSerializer() {
        return CWSConditionSerializers.HIT.get();
    }

    public static class Serializer extends ConditionSerializer {

        @Override
        public Condition make(JsonObject json) {
            return new HitCondition();
        }

        @Override
        public String getDocumentationDescription() {
            return "Checks if the entity has recently been hit (is currently in its hurt animation).";
        }
    }
}
