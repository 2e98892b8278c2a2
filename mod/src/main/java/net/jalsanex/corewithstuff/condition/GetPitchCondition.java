/*
 * Condition that tests whether a player's pitch, first folded into the range -180 to 180 degrees,
 * lies inside a configured range. A min greater than max means a range that wraps across the 180
 * seam. The serializer defaults to -90..90 and passes the JSON values through unchanged.
 */
package net.jalsanex.corewithstuff.condition;

import com.google.gson.JsonObject;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.threetag.palladium.condition.Condition;
import net.threetag.palladium.condition.ConditionSerializer;
import net.threetag.palladium.util.context.DataContext;
import net.threetag.palladium.util.property.DoubleProperty;
import net.threetag.palladium.util.property.PalladiumProperty;

public class GetPitchCondition extends Condition {

    private final double minPitch;
    private final double maxPitch;

    public GetPitchCondition(double minPitch, double maxPitch) {
        this.minPitch = minPitch;
        this.maxPitch = maxPitch;
    }

    @Override
    public boolean active(DataContext context) {
        LivingEntity entity = context.getLivingEntity();
        // Non-player entities, including a missing entity, are never active.
        if (!(entity instanceof Player)) return false;

        double pitch = entity.m_146909_();

        // Java's % keeps the sign of the dividend, so the result lies strictly between -360 and
        // 360. For example, 370 becomes 10, and -200 stays -200 until the next step adds 360 to
        // give 160.
        pitch = pitch % 360.0;

        // After this step the value lies in -180..180; for example, 270 becomes -90.
        if (pitch > 180.0) {
            pitch -= 360.0;
        } else if (pitch < -180.0) {
            pitch += 360.0;
        }

        // A min above max means the range wraps around +/-180
        if (minPitch <= maxPitch) {
            return pitch >= minPitch && pitch <= maxPitch;

        } else {
            // For example, with min 170 and max -170, the values 175 and -175 match but 0 does
            // not.
            return pitch >= minPitch || pitch <= maxPitch;
        }
    }

    @Override
    public ConditionSerializer getSerializer() {
        return CWSConditionSerializers.GET_PITCH.get();
    }

    public static class Serializer extends ConditionSerializer {

        public static final PalladiumProperty<Double> MIN_PITCH = new DoubleProperty("min_pitch")
                .configurable("The minimum pitch value (-180.0 to 180.0. 0 is forward, -90 is up, 90 is down, 180 is upside down).");
        public static final PalladiumProperty<Double> MAX_PITCH = new DoubleProperty("max_pitch")
                .configurable("The maximum pitch value (-180.0 to 180.0. 0 is forward, -90 is up, 90 is down, 180 is upside down).");

        public Serializer() {
            this.withProperty(MIN_PITCH, -90.0);
            this.withProperty(MAX_PITCH, 90.0);
        }

        @Override
        public Condition make(JsonObject json) {
            double min = this.getProperty(json, MIN_PITCH);
            double max = this.getProperty(json, MAX_PITCH);
            return new GetPitchCondition(min, max);
        }

        @Override
        public String getDocumentationDescription() {
            return "Checks if the player's vertical rotation (pitch) is within a specific range. Fully supports 360-degree modded flight limits.";
        }
    }
}
