/*
 * Holds true when the context entity is a player whose REALISTIC_FLIGHT attribute value equals a
 * configured level. The Serializer reads "level", default 1.0, into the constructor. active reads
 * the attribute on each call and stores nothing.
 */
package net.jalsanex.corewithstuff.condition;

import com.google.gson.JsonObject;

import net.minecraft.world.entity.player.Player;
import net.threetag.palladium.condition.Condition;
import net.threetag.palladium.condition.ConditionSerializer;
import net.threetag.palladium.util.context.DataContext;
import net.threetag.palladium.util.property.DoubleProperty;
import net.threetag.palladium.util.property.PalladiumProperty;
import net.jalsanex.corewithstuff.init.ModAttributes;

public class RealisticFlightCondition extends Condition {

    private final double requiredLevel;

    public RealisticFlightCondition(double requiredLevel) {
        this.requiredLevel = requiredLevel;
    }

    @Override
    public boolean active(DataContext context) {
        if (context.getLivingEntity() instanceof Player player) {
            // The value is compared only when m_22171_ on m_21204_() reports the attribute.
            // Players without it give false rather than some default value.
            if (player.m_21204_().m_22171_(ModAttributes.REALISTIC_FLIGHT.get())) {
                // This is exact double equality. With level 1.0, a value of 1.0 passes, but 1.5 or
                // 0.9999 fails, so levels are meant to be set as exact numbers.
                return player.m_21133_(ModAttributes.REALISTIC_FLIGHT.get()) == requiredLevel;
            }
        }
        return false;
    }

    @Override
    public ConditionSerializer getSerializer() {
        return CWSConditionSerializers.REALISTIC_FLIGHT.get();
    }

    public static class Serializer extends ConditionSerializer {
        public static final PalladiumProperty<Double> LEVEL = new DoubleProperty("level")
                .configurable("The realistic flight level attribute value to check for.");

        public Serializer() {
            // With no "level" in JSON, the condition checks for exactly 1.0.
            this.withProperty(LEVEL, 1.0);
        }

        @Override
        public Condition make(JsonObject json) {
            double level = this.getProperty(json, LEVEL);
            return new RealisticFlightCondition(level);
        }

        @Override
        public String getDocumentationDescription() {
            return "Checks if the player has a specific realistic flight level active.";
        }
    }
}
