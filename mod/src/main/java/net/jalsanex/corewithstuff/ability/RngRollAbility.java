/*
 * On every enabled server tick, rolls a random integer in the configured inclusive range for a
 * server player, writes it as the player's score in the named objective, and can show it on the
 * action bar. When the objective exists, the same value is also put into ScoreboardSyncEvent's
 * cache and sent to that player's client as a SyncOverlayScorePacket through PacketHandler.
 * Because this is tick, not firstTick, an ability that stays enabled rolls again every tick.
 */
package net.jalsanex.corewithstuff.ability;

import net.minecraft.ChatFormatting;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.network.PacketDistributor;
import net.threetag.palladium.power.IPowerHolder;
import net.threetag.palladium.power.ability.Ability;
import net.threetag.palladium.power.ability.AbilityInstance;
import net.threetag.palladium.util.property.BooleanProperty;
import net.threetag.palladium.util.property.IntegerProperty;
import net.threetag.palladium.util.property.PalladiumProperty;
import net.threetag.palladium.util.property.StringProperty;
import net.jalsanex.corewithstuff.events.ScoreboardSyncEvent;
import net.jalsanex.corewithstuff.network.PacketHandler;
import net.jalsanex.corewithstuff.network.SyncOverlayScorePacket;

public class RngRollAbility extends Ability {

    public static final PalladiumProperty<Integer> MIN_ROLL = new IntegerProperty("min_roll").configurable("The lowest number you can roll");
    public static final PalladiumProperty<Integer> MAX_ROLL = new IntegerProperty("max_roll").configurable("The highest number you can roll");
    public static final PalladiumProperty<String> SCOREBOARD_NAME = new StringProperty("scoreboard_name").configurable("The name of the scoreboard objective to update");
    public static final PalladiumProperty<String> DISPLAY_TEXT = new StringProperty("display_text").configurable("The text displayed with the number");
    public static final PalladiumProperty<Boolean> SHOW_TEXT = new BooleanProperty("show_text").configurable("If set to false the result will be hidden from the screen");
    public static final PalladiumProperty<Boolean> TEXT_AFTER_NUMBER = new BooleanProperty("text_after_number").configurable("If true text appears after the number. If false before.");

    public RngRollAbility() {
        this.withProperty(MIN_ROLL, 1);
        this.withProperty(MAX_ROLL, 8);
        this.withProperty(SCOREBOARD_NAME, "rng");
        this.withProperty(DISPLAY_TEXT, "Rolled:");
        this.withProperty(SHOW_TEXT, true);
        this.withProperty(TEXT_AFTER_NUMBER, false);
    }

    @Override
    public void tick(LivingEntity entity, AbilityInstance instance, IPowerHolder holder, boolean enabled) {
        if (!enabled || entity.m_9236_().m_5776_() || !(entity instanceof ServerPlayer player)) {
            return;
        }

        int min = instance.getProperty(MIN_ROLL);
        int max = instance.getProperty(MAX_ROLL);
        String scoreName = instance.getProperty(SCOREBOARD_NAME);
        String rawText = instance.getProperty(DISPLAY_TEXT);
        boolean showText = instance.getProperty(SHOW_TEXT);
        boolean isSuffix = instance.getProperty(TEXT_AFTER_NUMBER);

        // Reversed bounds are swapped, so min 8 and max 1 roll like 1 to 8 rather than producing a
        // bound of zero or less.
        if (min > max) {
            int temp = min;
            min = max;
            max = temp;
        }

        // Inclusive roll: for 1 to 8 the bound is 8, giving 0..7, which shifted by min gives 1..8;
        // equal bounds give bound 1 and always return min.
        int result = entity.m_217043_().m_188503_(max - min + 1) + min;

        net.minecraft.world.scores.Scoreboard scoreboard = player.m_36329_();
        net.minecraft.world.scores.Objective objective = scoreboard.m_83477_(scoreName);

        // A missing objective skips the score, the cache and the packet, but the text below is
        // still shown.
        if (objective != null) {
            // The entry is keyed by the player's scoreboard name and overwritten with the roll,
            // not added to.
            scoreboard.m_83471_(player.m_6302_(), objective).m_83402_(result);

            // The cache and the client overlay are given the value here, in step with the score
            // write.
            ScoreboardSyncEvent.updateCacheManually(player, scoreName, result);

            PacketDistributor.PacketTarget target = PacketDistributor.PLAYER.with(() -> player);
            PacketHandler.INSTANCE.send(target, new SyncOverlayScorePacket(scoreName, result));
        }

        if (showText) {
            // A null text counts as empty, leaving only the separating space beside the number.
            String text = (rawText != null) ? rawText : "";
            net.minecraft.network.chat.MutableComponent message;

            // Suffix mode gives e.g. "5 Rolled:", otherwise "Rolled: 5"; the number is yellow and
            // the text white.
            if (isSuffix) {
                message = net.minecraft.network.chat.Component.m_237113_(String.valueOf(result))
                        .m_130940_(ChatFormatting.YELLOW)
                        .m_7220_(net.minecraft.network.chat.Component.m_237113_(" " + text)
                                .m_130940_(ChatFormatting.WHITE));
            } else {
                message = net.minecraft.network.chat.Component.m_237113_(text + " ")
                        .m_130940_(ChatFormatting.WHITE)
                        .m_7220_(net.minecraft.network.chat.Component.m_237113_(String.valueOf(result))
                                .m_130940_(ChatFormatting.YELLOW));
            }

            // The true flag puts it on the action bar rather than in chat, so each tick's roll
            // replaces the last.
            player.m_5661_(message, true);
        }
    }
}
