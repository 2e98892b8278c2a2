/*
 * Defines a Palladium condition that is true for one check after a key press was recorded for the
 * entity. It reads and removes the pending trigger from CWSKeyTriggerRegistry in one step. The
 * nested Serializer builds the condition from the key_bind property and uses G when none is given.
 * Because the check consumes the trigger, two conditions with the same key on one entity never
 * both see the same press: only the first one checked gets true.
 */
package net.jalsanex.corewithstuff.condition;

import com.google.gson.JsonObject;

import net.minecraft.world.entity.LivingEntity;
import net.threetag.palladium.condition.Condition;
import net.threetag.palladium.condition.ConditionSerializer;
import net.threetag.palladium.util.context.DataContext;
import net.threetag.palladium.util.property.PalladiumProperty;
import net.threetag.palladium.util.property.StringProperty;

public class CWSActionCondition extends Condition {

    private final String keyBind;

    public CWSActionCondition(String keyBind) {
        this.keyBind = keyBind;
    }

    @Override
    public boolean active(DataContext context) {
        LivingEntity entity = context.getLivingEntity();
        if (entity == null) {
            return false;
        }

        // Reading has a side effect here, since consume removes the key. A press stays pending
        // only until the first check after trigger.
        return CWSKeyTriggerRegistry.consume(entity, this.keyBind);
    }

    @Override
    public ConditionSerializer getSerializer() {
        return CWSConditionSerializers.CWS_ACTION.get();
    }

    public static class Serializer extends ConditionSerializer {

        public static final PalladiumProperty<String> KEY_BIND = new StringProperty("key_bind").configurable("Custom key string (e.g. LEFT_ALT, G, NUMPAD_2)");

        public Serializer() {
            this.withProperty(KEY_BIND, "G");
        }

        @Override
        public Condition make(JsonObject data) {
            String keyBind = this.getProperty(data, KEY_BIND);
            return new CWSActionCondition(keyBind);
        }

        @Override
        public String getDocumentationDescription() {
            return "Activates once on the tick the specified key or mouse button is pressed.";
        }
    }
}
