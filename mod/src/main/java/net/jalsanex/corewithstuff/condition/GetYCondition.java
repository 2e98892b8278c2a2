/*
 * Condition that is active when the living entity's vertical position lies within an inclusive
 * min..max band, defaulting to 60..100. The band does not wrap around, unlike the pitch check, so
 * a min greater than max matches nothing.
 */
package net.jalsanex.corewithstuff.condition;

import com.google.gson.JsonObject;

import net.minecraft.world.entity.LivingEntity;
import net.threetag.palladium.condition.Condition;
import net.threetag.palladium.condition.ConditionSerializer;
import net.threetag.palladium.util.context.DataContext;
import net.threetag.palladium.util.property.DoubleProperty;
import net.threetag.palladium.util.property.PalladiumProperty;

public class GetYCondition extends Condition {

    private final double min;
    private final double max;

    public GetYCondition(double min, double max) {
        this.min = min;
        this.max = max;
    }

    @Override
    public boolean active(DataContext context) {
        LivingEntity entity = context.getLivingEntity();
        // A context with no living entity is inactive.
        if (entity == null) return false;

        double yLevel = entity.m_20186_();
        // The position is compared as a double without rounding, so with max 100 a value of 100.5
        // fails.
        return yLevel >= this.min && yLevel <= this.max;
    }

    @Override
    public ConditionSerializer getSerializer() {
        return CWSConditionSerializers.GET_Y.get();
    }

    public static class Serializer extends ConditionSerializer {

        public static final PalladiumProperty<Double> MIN = new DoubleProperty("min")
                .configurable("The minimum Y level.");
        public static final PalladiumProperty<Double> MAX = new DoubleProperty("max")
                .configurable("The maximum Y level.");

        public Serializer() {
            this.withProperty(MIN, 60.0);
            this.withProperty(MAX, 100.0);
        }

        @Override
        public Condition make(JsonObject json) {
            // Values are taken as given, with no swap when min exceeds max.
            double min = this.getProperty(json, MIN);
            double max = this.getProperty(json, MAX);
            return new GetYCondition(min, max);
        }

        @Override
        public String getDocumentationDescription() {
            return "Lets you check if the y level of the player is between a min and max value.";
        }
    }
}
