/*
 * Condition that is active when a player's current flight style number, as returned by
 * FlightPhysicsEvents.getFlightStyle, equals a configured id. Non-player entities never match. The
 * serializer reads the id as a double and converts it to int.
 */
package net.jalsanex.corewithstuff.condition;

import com.google.gson.JsonObject;

import net.minecraft.world.entity.player.Player;
import net.threetag.palladium.condition.Condition;
import net.threetag.palladium.condition.ConditionSerializer;
import net.threetag.palladium.util.context.DataContext;
import net.threetag.palladium.util.property.DoubleProperty;
import net.threetag.palladium.util.property.PalladiumProperty;
import net.jalsanex.corewithstuff.events.FlightPhysicsEvents;

public class FlightStyleCondition extends Condition {

    private final int styleId;

    public FlightStyleCondition(int styleId) {
        this.styleId = styleId;
    }

    @Override
    public boolean active(DataContext context) {
        // A missing entity and any non-player both fail the instanceof test and fall through to
        // false.
        if (context.getLivingEntity() instanceof Player player) {
            int currentStyle = FlightPhysicsEvents.getFlightStyle(player);
            return currentStyle == this.styleId;
        }
        return false;
    }

    @Override
    public ConditionSerializer getSerializer() {
        return CWSConditionSerializers.FLIGHT_STYLE.get();
    }

    public static class Serializer extends ConditionSerializer {

        public static final PalladiumProperty<Double> STYLE = new DoubleProperty("style")
                .configurable("The flight style ID to check for (e.g. 1, 2, 3, 4).");

        public Serializer() {
            this.withProperty(STYLE, 1.0);
        }

        @Override
        public Condition make(JsonObject json) {
            // intValue truncates toward zero, so 2.9 becomes 2 and -1.5 becomes -1; JSON should
            // give whole numbers.
            int styleId = this.getProperty(json, STYLE).intValue();
            return new FlightStyleCondition(styleId);
        }

        @Override
        public String getDocumentationDescription() {
            return "Checks if the player is using a specific corewithstuff flight style.";
        }
    }
}
