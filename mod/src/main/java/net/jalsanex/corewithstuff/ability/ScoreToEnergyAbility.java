/*
 * Once per activation, turns a server player's score in a configured objective into energy by
 * running an energybar command built from the properties, then can zero the score and play a
 * sound. tick keeps the enabled state in the per-instance WAS_ENABLED flag and converts only on
 * the tick that flips it from false to true. Disabled ticks reset the flag, and so does lastTick,
 * which calls tick as disabled. When the score is reset, the persistent cache key,
 * ScoreboardSyncEvent's cache and the client overlay are all set to 0 as well.
 */
package net.jalsanex.corewithstuff.ability;

import net.minecraft.nbt.CompoundTag;
import net.threetag.palladium.util.property.PropertyManager;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.network.PacketDistributor;
import net.threetag.palladium.power.IPowerHolder;
import net.threetag.palladium.power.ability.Ability;
import net.threetag.palladium.power.ability.AbilityInstance;
import net.threetag.palladium.util.property.BooleanProperty;
import net.threetag.palladium.util.property.DoubleProperty;
import net.threetag.palladium.util.property.PalladiumProperty;
import net.threetag.palladium.util.property.StringProperty;
import net.jalsanex.corewithstuff.events.ScoreboardSyncEvent;
import net.jalsanex.corewithstuff.network.PacketHandler;
import net.jalsanex.corewithstuff.network.SyncOverlayScorePacket;

public class ScoreToEnergyAbility extends Ability {

    public static final PalladiumProperty<String> OBJECTIVE = new StringProperty("objective").configurable("The scoreboard objective to read from.");
    public static final PalladiumProperty<Boolean> RESET_SCORE = new BooleanProperty("reset_score").configurable("If true, sets the scoreboard to 0 after.");
    public static final PalladiumProperty<String> POWER_NAME = new StringProperty("power_name").configurable("The power ID for the energybar command.");
    public static final PalladiumProperty<String> ENERGYBAR_NAME = new StringProperty("energybar_name").configurable("The energybar ID for the command.");
    public static final PalladiumProperty<String> ENERGY_TYPE = new StringProperty("energy_type").configurable("Usually \"value\" or \"max\".");
    public static final PalladiumProperty<String> ACTION = new StringProperty("action").configurable("Usually \"add\", \"set\", or \"subtract\".");
    public static final PalladiumProperty<Double> MULTIPLIER = new DoubleProperty("multiplier").configurable("Multiplies the score (e.g., 2.0 turns 10 score into 20 energy).");
    public static final PalladiumProperty<Boolean> PLAY_SOUND = new BooleanProperty("play_sound").configurable("If true, plays a sound when energy is converted.");
    public static final PalladiumProperty<String> SOUND_EVENT = new StringProperty("sound_event").configurable("The sound event to play upon conversion.");
    /**
     * Not configurable: it is registered as a unique property, so each ability instance keeps its
     * own state for spotting the enabled edge.
     */
    public static final PalladiumProperty<Boolean> WAS_ENABLED = new BooleanProperty("energy_was_enabled");

    public ScoreToEnergyAbility() {
        this.withProperty(OBJECTIVE, "absorbed_fire")
                .withProperty(RESET_SCORE, true)
                .withProperty(POWER_NAME, "my_power")
                .withProperty(ENERGYBAR_NAME, "my_energybar")
                .withProperty(ENERGY_TYPE, "value")
                .withProperty(ACTION, "add")
                .withProperty(MULTIPLIER, 1.0D)
                .withProperty(PLAY_SOUND, true)
                .withProperty(SOUND_EVENT, "minecraft:entity.player.levelup");
    }

    @Override
    public void registerUniqueProperties(PropertyManager manager) {
        // Starts false, so the first enabled tick of a fresh instance converts.
        manager.register(WAS_ENABLED, false);
    }

    /** A removed power gets no more ticks: this clears what the disabled tick clears. */
    @Override
    public void lastTick(LivingEntity entity, AbilityInstance instance, IPowerHolder holder, boolean enabled) {
        tick(entity, instance, holder, false);
    }

    @Override
    public void tick(LivingEntity entity, AbilityInstance instance, IPowerHolder holder, boolean enabled) {
        if (entity.m_9236_().m_5776_() || !(entity instanceof ServerPlayer player)) {
            return;
        }

        // The flag is kept on each ability instance, not shared between instances. A flag saved
        // under the old shared persistent key is carried over to this instance once.
        CompoundTag pData = player.getPersistentData();
        if (pData.m_128441_("energy_was_enabled")) {
            instance.setUniqueProperty(WAS_ENABLED, pData.m_128471_("energy_was_enabled"));
            pData.m_128473_("energy_was_enabled");
        }
        boolean wasEnabled = instance.getProperty(WAS_ENABLED);

        // Disabled ticks only drop the flag, writing it only when it is set; this re-arms the next
        // activation.
        if (!enabled) {
            if (wasEnabled) instance.setUniqueProperty(WAS_ENABLED, false);
            return;
        }

        // Convert only once, on the tick the ability becomes enabled
        if (wasEnabled) return;

        // The flag is set before the objective and score checks, so a missing objective or a score
        // of 0 or less still uses up this activation until the ability is disabled again.
        instance.setUniqueProperty(WAS_ENABLED, true);

        String objectiveName = instance.getProperty(OBJECTIVE);
        net.minecraft.world.scores.Scoreboard scoreboard = player.m_36329_();
        net.minecraft.world.scores.Objective objective = scoreboard.m_83477_(objectiveName);

        if (objective == null) return;

        int score = scoreboard.m_83471_(player.m_6302_(), objective).m_83400_();

        // Zero and negative scores convert nothing and leave the score as it is.
        if (score <= 0) return;

        double multiplier = instance.getProperty(MULTIPLIER);
        // Rounded to the nearest int: a score of 7 with multiplier 1.5 gives 10.5, which rounds to
        // 11.
        int finalEnergyValue = (int) Math.round(score * multiplier);

        String energyType = instance.getProperty(ENERGY_TYPE);
        String action = instance.getProperty(ACTION);
        String powerName = instance.getProperty(POWER_NAME);
        String energybarName = instance.getProperty(ENERGYBAR_NAME);

        // E.g. with the defaults "energybar value add <player name> my_power my_energybar 11"; the
        // player name is the same scoreboard name the score was read under.
        String command = String.format("energybar %s %s %s %s %s %d",
                energyType, action, player.m_6302_(), powerName, energybarName, finalEnergyValue);

        // Runs through the server's command dispatcher from the player's own command source,
        // raised to permission level 2.
        player.f_8924_.m_129892_().m_230957_(player.m_20203_().m_81324_().m_81325_(2), command);

        // The reset comes after the command, so the energy reflects the score read above; the
        // persistent key "cws_last_score_" plus the objective name, the event cache and the client
        // overlay are all set to 0 to match the scoreboard.
        if (instance.getProperty(RESET_SCORE)) {
            scoreboard.m_83471_(player.m_6302_(), objective).m_83402_(0);

            String cacheKey = "cws_last_score_" + objectiveName;
            player.getPersistentData().m_128405_(cacheKey, 0);

            ScoreboardSyncEvent.updateCacheManually(player, objectiveName, 0);
            PacketDistributor.PacketTarget target = PacketDistributor.PLAYER.with(() -> player);
            PacketHandler.INSTANCE.send(target, new SyncOverlayScorePacket(objectiveName, 0));
        }

        if (instance.getProperty(PLAY_SOUND)) {
            net.minecraft.sounds.SoundEvent sound = net.minecraft.core.registries.BuiltInRegistries.f_256894_.m_7745_(
                    new net.minecraft.resources.ResourceLocation(instance.getProperty(SOUND_EVENT))
            );
            // An id the registry does not resolve makes the conversion silent; otherwise the sound
            // plays at the player's position, quieter and higher-pitched than normal.
            if (sound != null) {
                player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                        sound, net.minecraft.sounds.SoundSource.PLAYERS, 0.5F, 2.0F);
            }
        }
    }
}
