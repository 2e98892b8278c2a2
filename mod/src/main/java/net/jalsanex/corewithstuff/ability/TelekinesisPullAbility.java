/*
 * Lowers the telekinesis hold distance: on every server tick while enabled, it takes one off the
 * shared "tele_dist" score, stopping at MIN_DIST, and can report the new value to the player.
 * TelekinesisAbility reads this same score on each held tick, so holding this ability moves the
 * hold point one block closer per tick.
 */
package net.jalsanex.corewithstuff.ability;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.Score;
import net.minecraft.world.scores.Scoreboard;
import net.minecraft.world.scores.criteria.ObjectiveCriteria;
import net.threetag.palladium.power.IPowerHolder;
import net.threetag.palladium.power.ability.Ability;
import net.threetag.palladium.power.ability.AbilityInstance;
import net.threetag.palladium.util.property.BooleanProperty;
import net.threetag.palladium.util.property.DoubleProperty;
import net.threetag.palladium.util.property.PalladiumProperty;
import net.threetag.palladium.util.property.StringProperty;

public class TelekinesisPullAbility extends Ability {

    public static final PalladiumProperty<Double> MIN_DIST = new DoubleProperty("min_dist").configurable("Minimum distance");
    public static final PalladiumProperty<Double> MAX_DIST = new DoubleProperty("max_dist").configurable("Maximum distance");

    public static final PalladiumProperty<Boolean> SHOW_TEXT = new BooleanProperty("show_text").configurable("Show action text above hotbar?");
    /**
     * Every literal %d is replaced by the new distance; other format codes stay as typed.
     */
    public static final PalladiumProperty<String> CUSTOM_TEXT = new StringProperty("custom_text").configurable("Text to show (Use %d for the distance number)");

    public TelekinesisPullAbility() {
        this.withProperty(MIN_DIST, 2.0);
        this.withProperty(MAX_DIST, 25.0);
        this.withProperty(SHOW_TEXT, true);
        this.withProperty(CUSTOM_TEXT, "Pulled! Dist: %d");
    }

    @Override
    public void tick(LivingEntity entity, AbilityInstance instance, IPowerHolder holder, boolean enabled) {
        // Runs only while the ability is enabled
        if (!enabled || entity.m_9236_().m_5776_() || !(entity instanceof ServerPlayer player)) return;

        Scoreboard scoreboard = player.m_36329_();
        Objective obj = scoreboard.m_83477_("tele_dist");

        // Created here too, so pulling works before any grab; the display name differs from the
        // one TelekinesisAbility uses, so whichever ability runs first sets it.
        if (obj == null) {
            obj = scoreboard.m_83436_("tele_dist", ObjectiveCriteria.f_83588_,
                    Component.m_237113_("Tele Distance"), ObjectiveCriteria.RenderType.INTEGER);
        }

        Score score = scoreboard.m_83471_(player.m_6302_(), obj);
        int curDist = score.m_83400_();
        // A missing or non-positive score starts from 5, matching the hold code's default.
        if (curDist <= 0) curDist = 5;

        // MIN_DIST is truncated (2.7 gives 2); a score of 3 with min 2 becomes 2 and then stays
        // there, and a score of 1 is raised to 2.
        int min = (int) (double) instance.getProperty(MIN_DIST);
        int newDist = Math.max(min, curDist - 1);

        score.m_83402_(newDist);

        // Action bar message
        if (instance.getProperty(SHOW_TEXT)) {
            String message = instance.getProperty(CUSTOM_TEXT).replace("%d", String.valueOf(newDist));
            player.m_5661_(Component.m_237113_(message), true);
        }
    }
}
