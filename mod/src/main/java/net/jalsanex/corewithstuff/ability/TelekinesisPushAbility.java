/*
 * Keeps a per-player integer score in the "tele_dist" scoreboard objective that rises by one on
 * every enabled server tick until it reaches MAX_DIST. It can also show the new value to the
 * player as text above the hotbar. The objective is created on first use, so nothing has to set it
 * up before the ability runs.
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

public class TelekinesisPushAbility extends Ability {
    
    public static final PalladiumProperty<Double> MIN_DIST = new DoubleProperty("min_dist").configurable("Minimum distance");
    public static final PalladiumProperty<Double> MAX_DIST = new DoubleProperty("max_dist").configurable("Maximum distance");
    public static final PalladiumProperty<Boolean> SHOW_TEXT = new BooleanProperty("show_text").configurable("Show action text above hotbar?");
    /**
     * Every "%d" is swapped for the new distance by a plain string replace, not String.format, so
     * any other percent signs stay exactly as typed.
     */
    public static final PalladiumProperty<String> CUSTOM_TEXT = new StringProperty("custom_text").configurable("Text to show (Use %d for the distance number)");

    public TelekinesisPushAbility() {
        this.withProperty(MIN_DIST, 2.0);
        this.withProperty(MAX_DIST, 25.0);
        this.withProperty(SHOW_TEXT, true);
        this.withProperty(CUSTOM_TEXT, "Pushed! Dist: %d");
    }

    @Override
    public void tick(LivingEntity entity, AbilityInstance instance, IPowerHolder holder, boolean enabled) {
        // Only ServerPlayer holders go on, and only when the ability is enabled and m_5776_ on the
        // entity's level returns false.
        if (!enabled || entity.m_9236_().m_5776_() || !(entity instanceof ServerPlayer player)) return;

        Scoreboard scoreboard = player.m_36329_();
        Objective obj = scoreboard.m_83477_("tele_dist");
        // When no objective named "tele_dist" exists it is added here, so every later tick finds
        // it by name instead of adding another.
        if (obj == null) {
            obj = scoreboard.m_83436_("tele_dist", ObjectiveCriteria.f_83588_, Component.m_237113_("Tele Distance"), ObjectiveCriteria.RenderType.INTEGER);
        }
        Score score = scoreboard.m_83471_(player.m_6302_(), obj);

        int curDist = score.m_83400_();
        // A stored value of zero or below, as on a fresh score, is treated as 5, so the first
        // enabled tick writes 6.
        if (curDist <= 0) curDist = 5; // Başlangıç
        
        // The double is cut to an int, so 25.0 and 25.9 both become 25.
        int max = (int) (double) instance.getProperty(MAX_DIST);
        // With the default maximum of 25 the score goes 6, 7, … 25 and then stays at 25. If the
        // maximum is lower than the stored value the score drops to it at once: 30 with a maximum
        // of 25 becomes 25.
        int newDist = Math.min(max, curDist + 1);
        score.m_83402_(newDist);

        if (instance.getProperty(SHOW_TEXT)) {
            String message = instance.getProperty(CUSTOM_TEXT).replace("%d", String.valueOf(newDist));
            player.m_5661_(Component.m_237113_(message), true);
        }
    }
}
