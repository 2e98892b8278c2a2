/*
 * Defines a Palladium condition that is true while the entity's toggle for a key is on in
 * CWSKeyTriggerRegistry. It only reads the toggled set. The state flips through toggle, or through
 * the press edge that setHeldAndToggle detects, so the condition keeps its value across checks
 * until the next flip. The nested Serializer reads key_bind and uses G when none is given.
 */
package net.jalsanex.corewithstuff.condition;

import com.google.gson.JsonObject;

import net.minecraft.world.entity.LivingEntity;
import net.threetag.palladium.condition.Condition;
import net.threetag.palladium.condition.ConditionSerializer;
import net.threetag.palladium.util.context.DataContext;
import net.threetag.palladium.util.property.PalladiumProperty;
import net.threetag.palladium.util.property.StringProperty;

public class CWSToggleCondition extends Condition {

    private final String keyBind;

    public CWSToggleCondition(String keyBind) {
        this.keyBind = keyBind;
    }

    @Override
    public boolean active(DataContext context) {
        LivingEntity entity = context.getLivingEntity();
        if (entity == null) {
            return false;
        }

        // If no toggle has ever been recorded for this entity, the registry holds no set for it
        // and this reads false.
        return CWSKeyTriggerRegistry.isToggled(entity, this.keyBind);
    }

    @Override
    public ConditionSerializer getSerializer() {
        return CWSConditionSerializers.CWS_TOGGLE.get();
    }

    public static class Serializer extends ConditionSerializer {

        public static final PalladiumProperty<String> KEY_BIND = new StringProperty("key_bind").configurable("Custom key string (e.g. LEFT_ALT, G, NUMPAD_2)");

        public Serializer() {
            this.withProperty(KEY_BIND, "G");
        }

        @Override
        public Condition make(JsonObject data) {
            String keyBind = this.getProperty(data, KEY_BIND);
            return new CWSToggleCondition(keyBind);
        }

        @Override
        public String getDocumentationDescription() {
            return "Toggles on/off each time the specified key or mouse button is pressed.";
        }
    }
}
