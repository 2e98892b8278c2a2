/*
 * Tests whether a player's foodLevel, counted in bars of two points each, lies in the inclusive
 * range given by min_bars and max_bars. The serializer's defaults of 0 and 10 bars accept any
 * foodLevel from 0 to 20. Non-player entities never pass.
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

public class HungerCondition extends Condition {

    private final double minBars;
    private final double maxBars;

    public HungerCondition(double minBars, double maxBars) {
        this.minBars = minBars;
        this.maxBars = maxBars;
    }

    @Override
    public boolean active(DataContext context) {
        LivingEntity entity = context.getLivingEntity();

        if (entity instanceof Player player) {
            int foodLevel = player.m_36324_().m_38702_();
            // Dividing by 2.0 keeps half bars. A foodLevel of 7 gives 3.5, so a min_bars of 3.5
            // passes and a min_bars of 4.0 fails. Integer division would have turned 7 into 3.
            double currentBars = foodLevel / 2.0;

            // Both ends are inclusive. If min is greater than max, no value passes, because unlike
            // the yaw condition there is no wrap-around.
            return currentBars >= this.minBars && currentBars <= this.maxBars;
        }

        return false;
    }

    @Override
    public ConditionSerializer getSerializer() {
        return CWSConditionSerializers.HUNGER.get();
    }

    public static class Serializer extends ConditionSerializer {
        public static final PalladiumProperty<Double> MIN_BARS = new DoubleProperty("min_bars")
                .configurable("The minimum amount of hunger bars required (e.g., 3.5).");

        public static final PalladiumProperty<Double> MAX_BARS = new DoubleProperty("max_bars")
                .configurable("The maximum amount of hunger bars required (e.g., 10.0).");

        public Serializer() {
            this.withProperty(MIN_BARS, 0.0);
            this.withProperty(MAX_BARS, 10.0);
        }

        @Override
        public Condition make(JsonObject json) {
            double minBars = this.getProperty(json, MIN_BARS);
            double maxBars = this.getProperty(json, MAX_BARS);
            return new HungerCondition(minBars, maxBars);
        }

        @Override
        public String getDocumentationDescription() {
            return "Checks if the player's current hunger bar is between the specified min and max bars.";
        }
    }
}
