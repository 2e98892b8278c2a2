/*
 * Runs a scoreboard-driven levelling system for a server player each tick while the ability's
 * conditions hold. It reads XP and level scores from named objectives and derives the XP cost of
 * the next level from a linear term and an optional multiplier. It then converts as much XP as
 * possible into levels up to a cap and writes back the remaining XP, the new level and the added
 * skill points. A level-up can also show a message and play a sound. All progress lives in
 * scoreboard scores, so the ability keeps no state of its own between ticks.
 */
package net.jalsanex.corewithstuff.ability;

import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.Scoreboard;
import net.threetag.palladium.power.IPowerHolder;
import net.threetag.palladium.power.ability.Ability;
import net.threetag.palladium.power.ability.AbilityInstance;
import net.threetag.palladium.util.property.BooleanProperty;
import net.threetag.palladium.util.property.DoubleProperty;
import net.threetag.palladium.util.property.IntegerProperty;
import net.threetag.palladium.util.property.PalladiumProperty;
import net.threetag.palladium.util.property.StringProperty;

/**
 * The only required objective is the XP one; the level, points and max-XP objectives are each
 * skipped when absent.
 */
public class MasterySystemAbility extends Ability {

    // --- CONFIGURATION ---

    public static final PalladiumProperty<String> XP_SCOREBOARD = new StringProperty("xp_scoreboard").configurable("Your Current XP");
    public static final PalladiumProperty<String> LEVEL_SCOREBOARD = new StringProperty("level_scoreboard").configurable("Your Current Level");
    public static final PalladiumProperty<String> POINTS_SCOREBOARD = new StringProperty("points_scoreboard").configurable("Your Skill Points");

    // OPTIONAL: Add a scoreboard here to see the exact XP Required for the next level!
    public static final PalladiumProperty<String> MAX_XP_VISUAL_SCOREBOARD = new StringProperty("max_xp_visual_scoreboard").configurable("Max XP Required (Optional and visual only)");

    /**
     * This is the cost charged while the current level is 0, because the level term of the formula
     * is zero there.
     */
    public static final PalladiumProperty<Integer> BASE_XP_REQ = new IntegerProperty("base_xp_req").configurable("How much XP for Level 1?");

    // Linear Growth: Adds this much every level (e.g. 200)
    public static final PalladiumProperty<Integer> XP_ADD_PER_LEVEL = new IntegerProperty("xp_add_per_level").configurable("Add this much XP cost every level.");

    // Exponential Growth: Multiplies the cost every level (e.g. 1.1)
    public static final PalladiumProperty<Double> XP_MULTIPLIER = new DoubleProperty("xp_multiplier").configurable("Multiply cost every level (1.0 = Off, 1.1 = 10% harder).");

    /**
     * Levelling stops once this level is reached, and any XP left over stays in the XP score.
     */
    public static final PalladiumProperty<Integer> MAX_LEVEL = new IntegerProperty("max_level").configurable("The highest level possible.");

    // How many Skill Points per level?
    public static final PalladiumProperty<Integer> POINTS_PER_LEVEL = new IntegerProperty("points_per_level").configurable("How many Skill Points per level?");

    public static final PalladiumProperty<Boolean> SHOW_LEVELUP_MSG = new BooleanProperty("show_levelup_msg").configurable("Show text in chat when leveling up?");

    public static final PalladiumProperty<Boolean> PLAY_SOUND = new BooleanProperty("play_sound").configurable("Play a sound when leveling up?");

    public static final PalladiumProperty<String> LEVELUP_SOUND = new StringProperty("levelup_sound").configurable("SOUND ID: Example \"entity.player.levelup\"");

    // --- END CONFIGURATION ---

    public MasterySystemAbility() {
        // With these defaults the multiplier has no effect, so costs grow linearly: 500 at level
        // 0, 700 at level 1, 900 at level 2.
        this.withProperty(XP_SCOREBOARD, "rpg_xp")
                .withProperty(LEVEL_SCOREBOARD, "rpg_level")
                .withProperty(POINTS_SCOREBOARD, "rpg_points")
                .withProperty(MAX_XP_VISUAL_SCOREBOARD, "rpg_max_xp")

                .withProperty(BASE_XP_REQ, 500)
                .withProperty(XP_ADD_PER_LEVEL, 200) // Default: Linear 200 growth
                .withProperty(XP_MULTIPLIER, 1.0)    // Default: No exponential scaling
                .withProperty(MAX_LEVEL, 100)

                .withProperty(POINTS_PER_LEVEL, 1)
                .withProperty(SHOW_LEVELUP_MSG, true)
                .withProperty(PLAY_SOUND, true)
                .withProperty(LEVELUP_SOUND, "minecraft:entity.player.levelup");
    }

    @Override
    public void tick(LivingEntity entity, AbilityInstance instance, IPowerHolder power, boolean conditionsFulfilled) {
        // --- 1. BASIC SAFETY CHECKS ---
        if (!conditionsFulfilled || entity.m_9236_().m_5776_() || !(entity instanceof ServerPlayer player)) return;

        Scoreboard sb = player.m_36329_();
        String player_name = player.m_6302_();

        // Get Scoreboard names
        String xpName = instance.getProperty(XP_SCOREBOARD);
        String lvlName = instance.getProperty(LEVEL_SCOREBOARD);
        String ptsName = instance.getProperty(POINTS_SCOREBOARD);
        String maxXpName = instance.getProperty(MAX_XP_VISUAL_SCOREBOARD);

        // Get the actual Objective objects
        Objective xpObj = sb.m_83477_(xpName);
        Objective lvlObj = sb.m_83477_(lvlName);
        Objective ptsObj = sb.m_83477_(ptsName);

        // Without the XP objective there is nothing to convert, so the tick does nothing at all.
        if (xpObj == null) return;

        int currentXP = sb.m_83471_(player_name, xpObj).m_83400_();
        // When the level objective is absent, every tick starts counting from level 0.
        int currentLevel = (lvlObj != null) ? sb.m_83471_(player_name, lvlObj).m_83400_() : 0;

        // Load Settings
        int baseXpReq = instance.getProperty(BASE_XP_REQ);
        int addXpReq = instance.getProperty(XP_ADD_PER_LEVEL);
        double multXpReq = instance.getProperty(XP_MULTIPLIER);
        // A zero multiplier would make every cost after level 0 equal 0, and a negative one would
        // flip the cost's sign on odd levels, so both fall back to 1.0.
        if (multXpReq <= 0) multXpReq = 1.0; // Safety check

        int maxLevel = instance.getProperty(MAX_LEVEL);
        int pointsPerLvl = instance.getProperty(POINTS_PER_LEVEL);

        // --- 2. CALCULATE INITIAL REQUIREMENT ---
        // Formula: (Base + (Level * Add)) * (Multiplier ^ Level)
        double rawCost = (baseXpReq + (currentLevel * (double)addXpReq)) * Math.pow(multXpReq, currentLevel);

        // Calculated as a double, then capped at Integer.MAX_VALUE if it's too huge
        int xpRequiredForNext = rawCost >= Integer.MAX_VALUE ? Integer.MAX_VALUE : Math.max(1, (int) rawCost);

        // --- 3. UPDATE VISUAL MAX XP SCOREBOARD ---
        Objective maxXpObj = sb.m_83477_(maxXpName);
        // This is written on every tick, not only on level-ups, so the shown cost always matches
        // the level currently held.
        if (maxXpObj != null) {
            sb.m_83471_(player_name, maxXpObj).m_83402_(xpRequiredForNext);
        }

        // --- 4. LEVEL UP LOGIC ---
        int levelsGained = 0;
        boolean hasLeveled = false;

        // The cost is recalculated after each level, so several levels can be gained at once (up to the max level).
        while (currentXP >= xpRequiredForNext && currentLevel < maxLevel) {

            // Worked example with defaults and 1300 XP at level 0: paying 500 leaves 800 at level
            // 1 (cost 700), and paying 700 leaves 100 at level 2 (cost 900). The loop then stops
            // with levelsGained = 2.
            currentXP -= xpRequiredForNext; // Subtract cost
            currentLevel++;                 // Increase level
            levelsGained++;
            hasLeveled = true;

            // RE-CALCULATE cost for the NEXT level
            rawCost = (baseXpReq + (currentLevel * (double)addXpReq)) * Math.pow(multXpReq, currentLevel);
            // The floor of 1 makes every pass remove at least one XP, so the loop always ends. The
            // cap keeps the int cast from overflowing. With multiplier 1.1 at level 2, the cost is
            // (500 + 400) × 1.21 = 1089.
            xpRequiredForNext = rawCost >= Integer.MAX_VALUE ? Integer.MAX_VALUE : Math.max(1, (int) rawCost);
        }

        // --- 5. APPLY CHANGES ---
        if (hasLeveled) {
            // For example, two levels at 1 point each give 2 points.
            int pointsGained = levelsGained * pointsPerLvl;

            // Set remaining XP
            sb.m_83471_(player_name, xpObj).m_83402_(currentXP);

            if (lvlObj != null) sb.m_83471_(player_name, lvlObj).m_83402_(currentLevel);

            if (ptsObj != null) {
                var ptsScore = sb.m_83471_(player_name, ptsObj);
                // The gain is added to the stored points rather than replacing them, so points
                // already held or spent elsewhere are kept.
                ptsScore.m_83402_(ptsScore.m_83400_() + pointsGained);
            }

            // Update the Visual Max XP one last time with the final result
            if (maxXpObj != null) {
                // This overwrites the value written before the loop with the cost for the level
                // just reached, for example 900 after reaching level 2.
                sb.m_83471_(player_name, maxXpObj).m_83402_(xpRequiredForNext);
            }

            // FEEDBACK
            if (instance.getProperty(SHOW_LEVELUP_MSG)) {
                // The starting level is recovered as currentLevel minus levelsGained, so the
                // example above shows "(0 -> 2)".
                Component msg = Component.m_237113_("LEVEL UP! ")
                        .m_130944_(ChatFormatting.GREEN, ChatFormatting.BOLD)
                        .m_7220_(Component.m_237113_("(").m_130940_(ChatFormatting.GRAY))
                        .m_7220_(Component.m_237113_(String.valueOf(currentLevel - levelsGained)).m_130940_(ChatFormatting.YELLOW))
                        .m_7220_(Component.m_237113_(" -> ").m_130940_(ChatFormatting.GRAY))
                        .m_7220_(Component.m_237113_(String.valueOf(currentLevel)).m_130940_(ChatFormatting.GREEN))
                        .m_7220_(Component.m_237113_(")").m_130940_(ChatFormatting.GRAY));
                player.m_5661_(msg, true);

                // The skill-point line is sent only when the message flag is on, and it shows the
                // combined gain of all levels reached this tick.
                Component chatMsg = Component.m_237113_("+" + pointsGained + " Skill Points").m_130940_(ChatFormatting.AQUA);
                player.m_213846_(chatMsg);
            }

            if (instance.getProperty(PLAY_SOUND)) {
                // The configured ID is looked up in the sound registry, and an ID that matches no
                // sound gives null, so no sound is played.
                SoundEvent sound = BuiltInRegistries.f_256894_.m_7745_(new ResourceLocation(instance.getProperty(LEVELUP_SOUND)));
                if (sound != null) player.m_9236_().m_5594_(null, player.m_20183_(), sound, SoundSource.PLAYERS, 1.0f, 1.0f);
            }
        }
    }
}
