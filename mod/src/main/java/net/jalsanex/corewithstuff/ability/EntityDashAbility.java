package net.jalsanex.corewithstuff.ability;

import java.util.Comparator;
import java.util.List;

import net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.threetag.palladium.power.IPowerHolder;
import net.threetag.palladium.power.ability.Ability;
import net.threetag.palladium.power.ability.AbilityInstance;
import net.threetag.palladium.util.property.FloatProperty;
import net.threetag.palladium.util.property.PalladiumProperty;

/**
 * While enabled, launches the player toward the nearest living entity in range that has no
 * "speedster" tag.
 */
public class EntityDashAbility extends Ability {

    public static final PalladiumProperty<Float> RADIUS = new FloatProperty("radius")
            .configurable("Ability radius.");

    public EntityDashAbility() {
        this.withProperty(RADIUS, 10F);
    }

    @Override
    public void tick(LivingEntity entity, AbilityInstance instance, IPowerHolder holder, boolean enabled) {
        if (enabled && !entity.m_9236_().m_5776_() && entity instanceof ServerPlayer player) {
            // The configured radius is doubled, so the default 10 searches 20 blocks in each
            // direction from the player's box.
            float radius = instance.getProperty(RADIUS) * 2f;

            // Finds all entities within range, excluding the player and those with "speedster" tag
            List<LivingEntity> targets = player.m_9236_().m_6443_(LivingEntity.class,
                    player.m_20191_().m_82400_(radius),
                    entity2 -> entity2 != player && !entity2.m_19880_().contains("speedster"));

            if (targets.isEmpty()) return;

            // Sorts entities by squared distance to the player (closest first)
            targets.sort(Comparator.comparingDouble(entity2 -> entity2.m_20280_(player)));

            // Targets are sorted closest first by squared distance.
            LivingEntity nearest = targets.get(0);

            // If the closest is too close (<= 2.0), try the second closest
            if (nearest.m_20270_(player) <= 2.0 && targets.size() > 1) {
                // A target within 2 blocks is skipped for the next closest, which may also be
                // within 2 blocks.
                nearest = targets.get(1);
            }

            // Final safety check to ensure we have a valid target to dash to
            if (nearest.m_20270_(player) <= 2.0 && targets.size() == 1) return;

            Vec3 playerPos = player.m_20182_();
            Vec3 targetPos = nearest.m_20182_();
            // Eye position against the player's feet, so even a target right beside the player
            // yields a nonzero strength.
            double distanceToEye = nearest.m_146892_().m_82554_(playerPos);

            // Vector normalization: (TargetPos - PlayerPos)
            Vec3 direction = targetPos.m_82546_(playerPos).m_82541_();

            // Strength scale: 0.4 * distance to eye
            Vec3 dashMotion = direction.m_82490_(0.4 * distanceToEye);

            // 1. Update server-side motion and reset fall distance
            player.m_20256_(dashMotion);
            // Clearing fall distance keeps a long dash from counting as fall damage when the
            // player lands.
            player.m_183634_();

            // 2. Sync with the client immediately
            player.f_8906_.m_9829_(new ClientboundSetEntityMotionPacket(player));
        }
    }
}
