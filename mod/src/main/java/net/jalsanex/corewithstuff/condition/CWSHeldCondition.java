/*
 * Defines a Palladium condition that reports whether a key is currently recorded as held for the
 * entity in CWSKeyTriggerRegistry. Unlike the action condition, it only reads the held set and
 * changes nothing. It therefore stays true on every check until setHeld or setHeldAndToggle is
 * called with false for that key. The nested Serializer reads key_bind and uses G when none is
 * given.
 */
package net.jalsanex.corewithstuff.condition;

import com.google.gson.JsonObject;

import net.minecraft.world.entity.LivingEntity;
import net.threetag.palladium.condition.Condition;
import net.threetag.palladium.condition.ConditionSerializer;
import net.threetag.palladium.util.context.DataContext;
import net.threetag.palladium.util.property.PalladiumProperty;
import net.threetag.palladium.util.property.StringProperty;

public class CWSHeldCondition extends Condition {

    private final String keyBind;

    public CWSHeldCondition(String keyBind) {
        this.keyBind = keyBind;
    }

    @Override
    public boolean active(DataContext context) {
        LivingEntity entity = context.getLivingEntity();
        if (entity == null) {
            return false;
        }

        // The registry trims and upper-cases both sides, so a configured " g " matches a held G.
        return CWSKeyTriggerRegistry.isHeld(entity, this.keyBind);
    }

    @Override
    public ConditionSerializer getSerializer() {
        return CWSConditionSerializers.CWS_HELD.get();
    }

    public static class Serializer extends ConditionSerializer {

        public static final PalladiumProperty<String> KEY_BIND = new StringProperty("key_bind").configurable("Custom key string (e.g. LEFT_ALT, G, NUMPAD_2)");

        public Serializer() {
            this.withProperty(KEY_BIND, "G");
        }

        @Override
        public Condition make(JsonObject data) {
            String keyBind = this.getProperty(data, KEY_BIND);
            return new CWSHeldCondition(keyBind);
        }

        @Override
        public String getDocumentationDescription() {
            return "Active for as long as the specified key or mouse button is held down.";
        }
    }
}
