/*
 * True when a player has the f_35935_ flag of m_150110_ set and FlightPhysicsEvents reports mod
 * flight power. Non-players and a null entity give false.
 */
package net.jalsanex.corewithstuff.condition;

import com.google.gson.JsonObject;

import net.minecraft.world.entity.player.Player;
import net.threetag.palladium.condition.Condition;
import net.threetag.palladium.condition.ConditionSerializer;
import net.threetag.palladium.util.context.DataContext;
import net.jalsanex.corewithstuff.events.FlightPhysicsEvents;

public class IsFlyingCondition extends Condition {

    public IsFlyingCondition() {}

    @Override
    public boolean active(DataContext context) {
        if (context.getLivingEntity() instanceof Player player) {
            // Both parts are required. The mod power check runs only when the flag is set, because
            // && stops at the first false.
            return player.m_150110_().f_35935_ && FlightPhysicsEvents.hasModFlightPower(player);
        }
        return false;
    }

    @Override
    public ConditionSerializer getSerializer() {
        return CWSConditionSerializers.IS_FLYING.get();
    }

    public static class Serializer extends ConditionSerializer {
        @Override
        public Condition make(JsonObject json) {
            return new IsFlyingCondition();
        }

        @Override
        public String getDocumentationDescription() {
            return "Checks if the player is currently flying using the corewithstuff flight.";
        }
    }
}
