package net.jalsanex.corewithstuff.ability;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.RelativeMovement;
import net.threetag.palladium.power.IPowerHolder;
import net.threetag.palladium.power.ability.Ability;
import net.threetag.palladium.power.ability.AbilityInstance;
import net.threetag.palladium.util.property.FloatProperty;
import net.threetag.palladium.util.property.PalladiumProperty;

/**
 * Each enabled tick nudges the server-side yaw and pitch of the player by a random amount and
 * sends the nudge as a relative teleport, at the same position.
 */
public class ScreenShakeAbility extends Ability {

    public static final PalladiumProperty<Float> MIN_INTENSITY = new FloatProperty("min_intensity").configurable("The minimum amount of shake.");
    public static final PalladiumProperty<Float> MAX_INTENSITY = new FloatProperty("max_intensity").configurable("The maximum amount of shake.");

    public ScreenShakeAbility() {
        this.withProperty(MIN_INTENSITY, 0.5F);
        this.withProperty(MAX_INTENSITY, 2.0F);
    }

    @Override
    public void tick(LivingEntity entity, AbilityInstance instance, IPowerHolder holder, boolean enabled) {
        if (!enabled || entity.m_9236_().m_5776_() || !(entity instanceof ServerPlayer player)) {
            return;
        }

        float min = instance.getProperty(MIN_INTENSITY);
        float max = instance.getProperty(MAX_INTENSITY);
        float range = max - min;

        RandomSource random = entity.m_217043_();
        // Each offset's size is uniform in [min, max) with a random sign, so with 0.5 and 2.0 each
        // axis moves between 0.5 and 2 degrees either way. If min is above max, range is negative
        // and the size falls in (max, min].
        float pitchShake = (random.m_188501_() * range + min) * (random.m_188499_() ? 1 : -1);
        float yawShake = (random.m_188501_() * range + min) * (random.m_188499_() ? 1 : -1);

        // Pitch is not clamped here, so repeated shakes can drift it past straight up or down.
        float newYaw = player.m_146908_() + yawShake;
        float newPitch = player.m_146909_() + pitchShake;

        // With every value relative, the client is sent only the change: no movement and the shake,
        // which it adds to its own place and look, so a moving player is not pulled back.
        player.f_8906_.m_9780_(player.m_20185_(), player.m_20186_(), player.m_20189_(), newYaw, newPitch, java.util.EnumSet.allOf(RelativeMovement.class));
    }
}
