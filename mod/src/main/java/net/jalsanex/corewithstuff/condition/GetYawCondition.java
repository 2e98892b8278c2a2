/*
 * Decides whether a player's yaw lies inside a configured degree window; the serializer reads
 * min_yaw and max_yaw from JSON and builds the condition from them. The window may wrap past 0:
 * when the minimum is larger than the maximum, angles on either side of the seam are accepted.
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

public class GetYawCondition extends Condition {

    private final double minYaw;
    private final double maxYaw;

    public GetYawCondition(double minYaw, double maxYaw) {
        this.minYaw = minYaw;
        this.maxYaw = maxYaw;
    }

    @Override
    public boolean active(DataContext context) {
        LivingEntity entity = context.getLivingEntity();
        // Non-player entities, and a null entity, fail the instanceof test, so the condition is
        // false for them.
        if (!(entity instanceof Player)) return false;

        double yaw = entity.m_146908_();

        // Brings any angle into [0, 360). Java's % keeps the sign of the dividend, so -90 stays
        // -90, adding 360 gives 270, and 270 % 360 is 270. An angle of 450 gives 90.
        yaw = (yaw % 360.0 + 360.0) % 360.0;

        // A min of 300 and a max of 60 takes the else branch, so 350 and 10 pass and 180 fails.
        if (minYaw <= maxYaw) {
            return yaw >= minYaw && yaw <= maxYaw;
        } else {
            return yaw >= minYaw || yaw <= maxYaw;
        }
    }

    @Override
    public ConditionSerializer getSerializer() {
        return CWSConditionSerializers.GET_YAW.get();
    }

    public static class Serializer extends ConditionSerializer {
        public static final PalladiumProperty<Double> MIN_YAW = new DoubleProperty("min_yaw")
                .configurable("The minimum yaw value (0.0 to 360.0).");

        public static final PalladiumProperty<Double> MAX_YAW = new DoubleProperty("max_yaw")
                .configurable("The maximum yaw value (0.0 to 360.0).");

        public Serializer() {
            // The defaults of 0 and 360 cover the whole normalized range, so an unconfigured
            // condition is true for every player.
            this.withProperty(MIN_YAW, 0.0);
            this.withProperty(MAX_YAW, 360.0);
        }

        @Override
        public Condition make(JsonObject json) {
            double min = getProperty(json, MIN_YAW);
            double max = getProperty(json, MAX_YAW);
            return new GetYawCondition(min, max);
        }

        @Override
        public String getDocumentationDescription() {
            return "Checks if the player's horizontal rotation (yaw) is within a specific range.";
        }
    }
}
