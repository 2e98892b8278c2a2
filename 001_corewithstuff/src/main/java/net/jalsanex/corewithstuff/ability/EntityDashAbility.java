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
        if (enabled && !entity.level().isClientSide && entity instanceof ServerPlayer player) {
            // The configured radius is doubled, so the default 10 searches 20 blocks in each
            // direction from the player's box.
            float radius = instance.getProperty(RADIUS) * 2f;

            // Finds all entities within range, excluding the player and those with "speedster" tag
            List<LivingEntity> targets = player.level().getEntitiesOfClass(LivingEntity.class,
                    player.getBoundingBox().inflate(radius),
                    entity2 -> entity2 != player && !entity2.getTags().contains("speedster"));

            if (targets.isEmpty()) return;

            // Sorts entities by squared distance to the player (closest first)
            targets.sort(Comparator.comparingDouble(entity2 -> entity2.distanceToSqr(player)));

            // Targets are sorted closest first by squared distance.
            LivingEntity nearest = targets.get(0);

            // If the closest is too close (<= 2.0), try the second closest
            if (nearest.distanceTo(player) <= 2.0 && targets.size() > 1) {
                // A target within 2 blocks is skipped for the next closest, which may also be
                // within 2 blocks.
                nearest = targets.get(1);
            }

            // Final safety check to ensure we have a valid target to dash to
            if (nearest.distanceTo(player) <= 2.0 && targets.size() == 1) return;

            Vec3 playerPos = player.position();
            Vec3 targetPos = nearest.position();
            // Eye position against the player's feet, so even a target right beside the player
            // yields a nonzero strength.
            double distanceToEye = nearest.getEyePosition().distanceTo(playerPos);

            // Vector normalization: (TargetPos - PlayerPos)
            Vec3 direction = targetPos.subtract(playerPos).normalize();

            // Strength scale: 0.4 * distance to eye
            Vec3 dashMotion = direction.scale(0.4 * distanceToEye);

            // 1. Update server-side motion and reset fall distance
            player.setDeltaMovement(dashMotion);
            // Clearing fall distance keeps a long dash from counting as fall damage when the
            // player lands.
            player.resetFallDistance();

            // 2. Sync with the client immediately
            player.connection.send(new ClientboundSetEntityMotionPacket(player));
        }
    }
}
