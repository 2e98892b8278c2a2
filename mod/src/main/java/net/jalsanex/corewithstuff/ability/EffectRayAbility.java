/*
 * Casts a ray from a server-side player's eyes along their view. On hitting a living entity within
 * reach, it gives that entity one effect picked at random from a comma-separated list, using the
 * configured duration, amplifier and particle visibility, and can play a sound at the target. A
 * wall-clock timestamp in the player's persistent data keeps hits at least 500 ms apart. It is
 * written only once an effect is applied, so misses and unresolved effect IDs do not start the
 * wait.
 */
package net.jalsanex.corewithstuff.ability;

import java.util.Random;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.threetag.palladium.power.IPowerHolder;
import net.threetag.palladium.power.ability.Ability;
import net.threetag.palladium.power.ability.AbilityInstance;
import net.threetag.palladium.util.property.BooleanProperty;
import net.threetag.palladium.util.property.IntegerProperty;
import net.threetag.palladium.util.property.PalladiumProperty;
import net.threetag.palladium.util.property.StringProperty;

public class EffectRayAbility extends Ability {

    public static final PalladiumProperty<Integer> REACH_DISTANCE = new IntegerProperty("reach_distance").configurable("Range in blocks");
    public static final PalladiumProperty<String> EFFECTS_LIST = new StringProperty("effects_list").configurable("Possible effects");
    public static final PalladiumProperty<Integer> EFFECT_DURATION = new IntegerProperty("effect_duration_seconds").configurable("Duration in seconds");
    public static final PalladiumProperty<Integer> EFFECT_AMPLIFIER = new IntegerProperty("effect_amplifier").configurable("Amplifier (0 = level 1)");
    public static final PalladiumProperty<Boolean> INFINITE_DURATION = new BooleanProperty("infinite_duration").configurable("Make effect infinite?");
    public static final PalladiumProperty<Boolean> HIDE_PARTICLES = new BooleanProperty("hide_particles").configurable("Hide potion particles?");
    public static final PalladiumProperty<Boolean> PLAY_SOUND = new BooleanProperty("play_sound").configurable("Play sound on hit?");
    public static final PalladiumProperty<String> SOUND_ID = new StringProperty("sound_id").configurable("Sound ID");

    /**
     * A single generator is shared by every instance; it is used only to pick the list index.
     */
    private static final Random RANDOM = new Random();

    public EffectRayAbility() {
        this.withProperty(REACH_DISTANCE, 32);
        this.withProperty(EFFECTS_LIST, "minecraft:speed, minecraft:slowness, minecraft:poison, minecraft:wither, minecraft:levitation");
        this.withProperty(EFFECT_DURATION, 15);
        this.withProperty(EFFECT_AMPLIFIER, 0);
        this.withProperty(INFINITE_DURATION, false);
        this.withProperty(HIDE_PARTICLES, true);
        this.withProperty(PLAY_SOUND, true);
        this.withProperty(SOUND_ID, "minecraft:entity.witch.throw");
    }

    @Override
    public void tick(LivingEntity entity, AbilityInstance instance, IPowerHolder holder, boolean enabled) {
        // Runs on every enabled tick, so the 500 ms check below, not the tick rate, sets how often
        // a held ability can apply an effect.
        if (enabled && !entity.m_9236_().m_5776_() && entity instanceof ServerPlayer player) {
            CompoundTag pData = player.getPersistentData();

            // 500ms Delay
            long currentTime = System.currentTimeMillis();
            // The key is absent before the first successful hit, so the first hit is not delayed.
            // Timing uses System.currentTimeMillis, so the gap is real time whatever the server's
            // tick rate.
            if (pData.m_128441_("re_cooldown")) {
                if (currentTime - pData.m_128454_("re_cooldown") < 500) return;
            }

            int dist = instance.getProperty(REACH_DISTANCE);
            Vec3 eyePos = player.m_20299_(1.0F);
            Vec3 viewVec = player.m_20252_(1.0F);
            // Example: with reach 32, targetVec is the point 32 blocks ahead of the eyes along the
            // view vector.
            Vec3 targetVec = eyePos.m_82549_(viewVec.m_82490_(dist));

            // The search box is the player's bounding box stretched along the whole ray and grown
            // by one block on each side, so entities near the ray are candidates. The last
            // argument passed below is dist * dist, which is 1024 for reach 32.
            AABB aabb = player.m_20191_().m_82369_(viewVec.m_82490_(dist)).m_82377_(1.0D, 1.0D, 1.0D);
            EntityHitResult hitResult = ProjectileUtil.m_37287_(
                    player, eyePos, targetVec, aabb, target -> !target.m_5833_() && target.m_6087_(), dist * dist
            );

            if (hitResult != null && hitResult.m_6662_() == HitResult.Type.ENTITY) {
                // A hit on a non-living entity ends the tick without setting the cooldown, so the
                // next tick tries again.
                if (!(hitResult.m_82443_() instanceof LivingEntity target)) return;

                String effectsStr = instance.getProperty(EFFECTS_LIST);
                if (effectsStr == null || effectsStr.isEmpty()) return;

                // Example: the default list splits into five entries, and trim removes the space
                // after each comma. An empty middle entry such as the one in ",," becomes an empty
                // ID, which the check below turns into a skipped tick.
                String[] possibleEffects = effectsStr.split(",");
                // Each entry has an equal chance, since nextInt(length) picks an index from 0 to
                // length minus 1.
                String randomEffectId = possibleEffects[RANDOM.nextInt(possibleEffects.length)].trim();

                if (randomEffectId.isEmpty()) return;

                MobEffect effect = BuiltInRegistries.f_256974_.m_7745_(new ResourceLocation(randomEffectId));

                // An ID the registry does not resolve gives null here, and then no effect,
                // cooldown or sound follows.
                if (effect != null) {
                    int durationSeconds = instance.getProperty(EFFECT_DURATION);
                    int amplifier = instance.getProperty(EFFECT_AMPLIFIER);
                    boolean isInfinite = instance.getProperty(INFINITE_DURATION);
                    boolean hideParticles = instance.getProperty(HIDE_PARTICLES);

                    // Example: 15 seconds gives 300 ticks at 20 ticks per second. -1 is the value
                    // this code passes for an infinite effect.
                    int durationTicks = isInfinite ? -1 : (durationSeconds * 20);

                    // The particle flag is the inverse of HIDE_PARTICLES, so the default of true
                    // applies the effect without visible particles.
                    target.m_7292_(new MobEffectInstance(effect, durationTicks, amplifier, false, !hideParticles));
                    // The cooldown starts only after an effect is applied, and later hits are
                    // measured from this moment.
                    pData.m_128356_("re_cooldown", currentTime);

                    if (instance.getProperty(PLAY_SOUND)) {
                        // SOUND_ID goes into the command text unchanged, so it must be a sound ID
                        // that the playsound command accepts.
                        String soundId = instance.getProperty(SOUND_ID);
                        // The sound is played via a command at the target's position to every
                        // player, with the level /playsound needs; output is suppressed so nothing
                        // reaches chat.
                        player.m_20194_().m_129892_().m_230957_(
                                player.m_20203_().m_81325_(2).m_81324_(),
                                "playsound " + soundId + " neutral @a " + target.m_20185_() + " " + target.m_20186_() + " " + target.m_20189_() + " 1 1"
                        );
                    }
                }
            }
        }
    }


}
