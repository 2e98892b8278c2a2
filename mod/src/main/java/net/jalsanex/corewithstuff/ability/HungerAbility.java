/*
 * Changes a player's food data on the server on a fixed tick interval while the ability is
 * enabled. Each time, it applies a signed food change and a signed saturation change, both
 * clamped, and adds exhaustion when that property is positive.
 */
package net.jalsanex.corewithstuff.ability;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodData;
import net.threetag.palladium.power.IPowerHolder;
import net.threetag.palladium.power.ability.Ability;
import net.threetag.palladium.power.ability.AbilityInstance;
import net.threetag.palladium.util.property.FloatProperty;
import net.threetag.palladium.util.property.IntegerProperty;
import net.threetag.palladium.util.property.PalladiumProperty;

public class HungerAbility extends Ability {

    public static final PalladiumProperty<Integer> INTERVAL = new IntegerProperty("interval")
            .configurable("How often (in ticks) to apply the hunger effect. 20 ticks = 1 second.");

    public static final PalladiumProperty<Integer> FOOD_CHANGE = new IntegerProperty("food_change")
            .configurable("Amount of food points to add (positive) or remove (negative).");

    public static final PalladiumProperty<Float> SATURATION_CHANGE = new FloatProperty("saturation_change")
            .configurable("Amount of saturation to add or remove (hidden buffer before food drains).");

    public static final PalladiumProperty<Float> EXHAUSTION_CHANGE = new FloatProperty("exhaustion_change")
            .configurable("Amount of natural exhaustion to add (positive makes food drain naturally).");

    /**
     * With these defaults every change is zero, so the ability does nothing until configured.
     */
    public HungerAbility() {
        this.withProperty(INTERVAL, 20)
                .withProperty(FOOD_CHANGE, 0)
                .withProperty(SATURATION_CHANGE, 0.0F)
                .withProperty(EXHAUSTION_CHANGE, 0.0F);
    }

    @Override
    public void tick(LivingEntity entity, AbilityInstance entry, IPowerHolder holder, boolean enabled) {
        // Only enabled players are changed, and nothing runs when the level reports m_5776_.
        if (!enabled || entity.m_9236_().m_5776_() || !(entity instanceof Player player)) {
            return;
        }

        // An interval below 1 applies every tick.
        int interval = Math.max(1, entry.getProperty(INTERVAL));
        // Gated on the entity's tick count, so the first change may come sooner than a full
        // interval.
        if (entity.f_19797_ % interval != 0) {
            return;
        }

        int foodChange = entry.getProperty(FOOD_CHANGE);
        float saturationChange = entry.getProperty(SATURATION_CHANGE);
        float exhaustionChange = entry.getProperty(EXHAUSTION_CHANGE);

        FoodData foodData = player.m_36324_();

        if (foodChange > 0) {
            // Adding food adds no saturation here (a modifier of 0); saturation is added below.
            foodData.m_38707_(foodChange, 0.0f);
        } else if (foodChange < 0) {
            // Food removal is floored at 0; e.g. food 5 with a change of -8 gives max(0, -3) = 0.
            foodData.m_38705_(Math.max(0, foodData.m_38702_() + foodChange));
        }

        // Saturation is capped at the current food level
        if (saturationChange < 0.0f) {
            // Saturation removal is floored at 0; e.g. 2.5 with -4 gives 0.
            foodData.m_38717_(Math.max(0.0f, foodData.m_38722_() + saturationChange));
        } else if (saturationChange > 0.0f) {
            // For example, food 6, saturation 5 and a change of +3 give min(6, 8) = 6. Because
            // food was changed just above, the cap uses the new food level.
            foodData.m_38717_(Math.min(foodData.m_38702_(), foodData.m_38722_() + saturationChange));
        }

        // Only positive values are passed to m_36399_; zero or a negative value does nothing.
        if (exhaustionChange > 0.0f) {
            player.m_36399_(exhaustionChange);
        }
    }

    @Override
    public String getDocumentationDescription() {
        return "Controls the player's hunger over time. Can add/remove literal food points, saturation, or cause exhaustion.";
    }
}
