/*
 * True only when a player meets four requirements together: the f_35935_ flag of m_150110_,
 * FlightPhysicsEvents reporting mod flight power, m_20142_, and not being in realistic flight. The
 * first two are the whole of IsFlyingCondition's test.
 */
package net.jalsanex.corewithstuff.condition;

import com.google.gson.JsonObject;

import net.minecraft.world.entity.player.Player;
import net.threetag.palladium.condition.Condition;
import net.threetag.palladium.condition.ConditionSerializer;
import net.threetag.palladium.util.context.DataContext;
import net.jalsanex.corewithstuff.events.FlightPhysicsEvents;

public class IsFastFlyingCondition extends Condition {

    public IsFastFlyingCondition() {}

    @Override
    public boolean active(DataContext context) {
        if (context.getLivingEntity() instanceof Player player) {
            // && stops at the first false, left to right, so the FlightPhysicsEvents helpers run
            // only after the f_35935_ flag is true.
            return player.m_150110_().f_35935_
                    && FlightPhysicsEvents.hasModFlightPower(player)
                    && player.m_20142_()
                    && !FlightPhysicsEvents.isRealisticFlight(player);
        }
        return false;
    }

    @Override
    public ConditionSerializer getSerializer() {
        return CWSConditionSerializers.IS_FAST_FLYING.get();
    }

    public static class Serializer extends ConditionSerializer {
        @Override
        public Condition make(JsonObject json) {
            return new IsFastFlyingCondition();
        }

        @Override
        public String getDocumentationDescription() {
            return "Checks if the player is currently fast flying.";
        }
    }
}
