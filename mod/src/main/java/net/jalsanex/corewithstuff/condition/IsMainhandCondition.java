/*
 * Compares a living entity's m_5737_ arm with the arm chosen in JSON. The serializer turns the
 * hand_type text into a HumanoidArm once, when the condition is built, so each evaluation is a
 * single comparison.
 */
package net.jalsanex.corewithstuff.condition;

import com.google.gson.JsonObject;

import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.threetag.palladium.condition.Condition;
import net.threetag.palladium.condition.ConditionSerializer;
import net.threetag.palladium.util.context.DataContext;
import net.threetag.palladium.util.property.PalladiumProperty;
import net.threetag.palladium.util.property.StringProperty;

public class IsMainhandCondition extends Condition {

    private final HumanoidArm expectedArm;

    public IsMainhandCondition(HumanoidArm expectedArm) {
        this.expectedArm = expectedArm;
    }

    @Override
    public boolean active(DataContext context) {
        LivingEntity entity = context.getLivingEntity();
        if (entity == null) return false;

        // Enum constants are single instances, so == is an identity check against the chosen arm.
        return entity.m_5737_() == this.expectedArm;
    }

    @Override
    public ConditionSerializer getSerializer() {
        return CWSConditionSerializers.IS_MAINHAND.get();
    }

    public static class Serializer extends ConditionSerializer {

        public static final PalladiumProperty<String> HAND_TYPE = new StringProperty("hand_type")
                .configurable("Is the main hand the right or left hand? Valid values are \"left\" or \"right\"");

        public Serializer() {
            this.withProperty(HAND_TYPE, "right");
        }

        @Override
        public Condition make(JsonObject json) {
            String hand = this.getProperty(json, HAND_TYPE);

            // Any value other than "left" in some letter case, including null or a typo such as
            // "lft", falls back to RIGHT. "LEFT" gives LEFT, while "Right" and "up" both give
            // RIGHT.
            HumanoidArm expectedArm = HumanoidArm.RIGHT;
            if (hand != null && hand.equalsIgnoreCase("left")) {
                expectedArm = HumanoidArm.LEFT;
            }

            return new IsMainhandCondition(expectedArm);
        }

        @Override
        public String getDocumentationDescription() {
            return "Checks if the entity's main hand is right or left.";
        }
    }
}
