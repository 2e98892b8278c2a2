/*
 * Decides whether a living entity counts as idle through a chain of early-return checks. It tests
 * components of the m_20184_ vector, then the f_20900_, f_20901_ and f_20902_ fields, and then, if
 * enabled, the head, attack and hit fields. The condition is true only when every enabled check
 * passes. The serializer turns all three optional checks on by default.
 */
package net.jalsanex.corewithstuff.condition;

import com.google.gson.JsonObject;

import net.minecraft.world.entity.LivingEntity;
import net.threetag.palladium.condition.Condition;
import net.threetag.palladium.condition.ConditionSerializer;
import net.threetag.palladium.util.context.DataContext;
import net.threetag.palladium.util.property.BooleanProperty;
import net.threetag.palladium.util.property.PalladiumProperty;

public class IdleCondition extends Condition {

    private final boolean headMovement;
    private final boolean attack;
    private final boolean hit;

    public IdleCondition(boolean headMovement, boolean attack, boolean hit) {
        this.headMovement = headMovement;
        this.attack = attack;
        this.hit = hit;
    }

    @Override
    public boolean active(DataContext context) {
        LivingEntity entity = context.getLivingEntity();
        if (entity == null) return false;

        // Absolute values allow small values of either sign up to 0.005: 0.004 and -0.004 pass,
        // while 0.006 returns false.
        if (Math.abs(entity.m_20184_().f_82479_) > 0.005 || Math.abs(entity.m_20184_().f_82481_) > 0.005) return false;
        // Applies only when m_20096_ is false, and then f_82480_ must lie in [-0.08, 0]. For
        // example, -0.05 passes, and -0.1 or any positive value fails. When m_20096_ is true, this
        // component is not checked.
        if (!entity.m_20096_() && (entity.m_20184_().f_82480_ > 0 || entity.m_20184_().f_82480_ < -0.08)) return false;

        // These are exact comparisons with zero, so any nonzero value in the three fields, however
        // small, rejects.
        if (entity.f_20900_ != 0.0f || entity.f_20901_ != 0.0f || entity.f_20902_ != 0.0f) return false;

        if (this.headMovement) {
            // Each difference compares two fields of the entity. A change above 0.01 in either one
            // returns false, and changes within 0.01 are tolerated.
            double dYaw = Math.abs(entity.f_20885_ - entity.f_20886_);
            double dPitch = Math.abs(entity.m_146909_() - entity.f_19860_);

            if (dYaw > 0.01 || dPitch > 0.01) {
                return false;
            }
        }

        // These use the same positive-value test as HitCondition. Turning a flag off skips only
        // its own check. The movement checks above always run.
        if (this.attack && entity.f_20913_ > 0) return false;
        if (this.hit && entity.f_20916_ > 0) return false;

        return true;
    }

    @Override
    public ConditionSerializer getSerializer() {
        return CWSConditionSerializers.IDLE.get();
    }

    public static class Serializer extends ConditionSerializer {

        public static final PalladiumProperty<Boolean> HEAD_MOVEMENT = new BooleanProperty("head_movement")
                .configurable("If true, moving the head deactivates the condition.");

        public static final PalladiumProperty<Boolean> ATTACK = new BooleanProperty("attack")
                .configurable("If true, attacking deactivates the condition.");

        public static final PalladiumProperty<Boolean> HIT = new BooleanProperty("hit")
                .configurable("If true, being hit deactivates the condition.");

        public Serializer() {
            // By default all three optional checks are on, so head turning, attacking or being hit
            // each break idleness.
            this.withProperty(HEAD_MOVEMENT, true);
            this.withProperty(ATTACK, true);
            this.withProperty(HIT, true);
        }

        @Override
        public Condition make(JsonObject json) {
            boolean headMovement = this.getProperty(json, HEAD_MOVEMENT);
            boolean attack = this.getProperty(json, ATTACK);
            boolean hit = this.getProperty(json, HIT);
            return new IdleCondition(headMovement, attack, hit);
        }

        @Override
        public String getDocumentationDescription() {
            return "Checks if the entity is completely idle (not moving, attacking, or getting hit).";
        }
    }
}
