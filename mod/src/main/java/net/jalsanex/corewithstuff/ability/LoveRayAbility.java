/*
 * On each enabled server tick, casts a ray from the player's eye along the view vector up to RANGE
 * and, if it hits an AgeableMob whose m_146764_ is 0, puts it in love. Animals go through m_27595_
 * with the player as the cause, and other ageable mobs have "InLove" and "Willing" written through
 * a save-and-load round trip of their data. Targets already in love are skipped, so the particles
 * appear only on the tick the state is set.
 */
package net.jalsanex.corewithstuff.ability;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.threetag.palladium.power.IPowerHolder;
import net.threetag.palladium.power.ability.Ability;
import net.threetag.palladium.power.ability.AbilityInstance;
import net.threetag.palladium.util.property.DoubleProperty;
import net.threetag.palladium.util.property.PalladiumProperty;

public class LoveRayAbility extends Ability {

    public static final PalladiumProperty<Double> RANGE = new DoubleProperty("range")
            .configurable("Max distance to reach animals.");

    public LoveRayAbility() {
        // The default range of 10.0 sets both the ray length and the squared limit used below.
        this.withProperty(RANGE, 10.0);
    }

    @Override
    public void tick(LivingEntity entity, AbilityInstance entry, IPowerHolder holder, boolean enabled) {
        if (!enabled || entity.m_9236_().m_5776_() || !(entity instanceof ServerPlayer player)) {
            return;
        }

        double range = entry.getProperty(RANGE);

        Vec3 eyePos = player.m_20299_(1.0F);
        Vec3 viewVec = player.m_20252_(1.0F);
        // The end point is the eye position plus the view vector scaled by range.
        Vec3 targetVec = eyePos.m_82549_(viewVec.m_82490_(range));

        // The search box is built from the player's box and the scaled view vector, then widened
        // by 1.0 on each axis; the hit search below uses it.
        AABB aabb = player.m_20191_().m_82369_(viewVec.m_82490_(range)).m_82377_(1.0D, 1.0D, 1.0D);

        // Candidates must pass the predicate on m_5833_ and m_6087_; the limit is range * range,
        // e.g. 100.0 for the default 10.0.
        EntityHitResult hitResult = ProjectileUtil.m_37287_(
                player,
                eyePos,
                targetVec,
                aabb,
                (target) -> !target.m_5833_() && target.m_6087_(),
                range * range
        );

        // A null result means no candidate entity was hit.
        if (hitResult != null && hitResult.m_6662_() == HitResult.Type.ENTITY) {
            if (hitResult.m_82443_() instanceof AgeableMob targetMob) {

                if (targetMob.m_146764_() == 0) {
                    boolean spawnedHearts = false;

                    if (targetMob instanceof Animal animal) {
                        // A mob already reporting m_27593_ is left alone, so holding the ray on it
                        // does not retrigger it every tick.
                        if (!animal.m_27593_()) {
                            animal.m_27595_(player);
                            spawnedHearts = true;
                        }
                    } else {
                        // Other ageable mobs: set the love state through their saved data
                        CompoundTag mobNbt = new CompoundTag();
                        // The mob's full state is saved into a fresh tag so that only two keys are
                        // changed before loading it back.
                        targetMob.m_20240_(mobNbt);

                        // Mobs with an InLove value above 0 are skipped.
                        if (mobNbt.m_128451_("InLove") <= 0) {
                            // 600 is stored as InLove and Willing is set, then the whole tag is
                            // loaded back into the mob by m_20258_.
                            mobNbt.m_128405_("InLove", 600);
                            mobNbt.m_128379_("Willing", true);
                            targetMob.m_20258_(mobNbt);
                            spawnedHearts = true;
                        }
                    }

                    // Five particles are sent one block above the mob, with a spread of 0.5 on
                    // each axis and a speed of 0.1.
                    if (spawnedHearts) {
                        ((ServerLevel)targetMob.m_9236_()).m_8767_(
                                ParticleTypes.f_123750_,
                                targetMob.m_20185_(),
                                targetMob.m_20186_() + 1.0D,
                                targetMob.m_20189_(),
                                5, 0.5D, 0.5D, 0.5D, 0.1D
                        );
                    }
                }
            }
        }
    }
}
