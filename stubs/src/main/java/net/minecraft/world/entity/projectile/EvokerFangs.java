// Stand-in for Minecraft's EvokerFangs: only the members corewithstuff calls.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.Level;

/** Fangs that snap after a warm-up; the stand-in holds their place, delay and owner. */
public class EvokerFangs extends Entity {
    private static final EntityType<EvokerFangs> TYPE = new EntityType<>(null, MobCategory.MISC, 0.5F, 0.8F, "minecraft:evoker_fangs");
    private final int warmupDelayTicks;
    private final LivingEntity owner;

    public EvokerFangs(Level level, double x, double y, double z, float yRot, int warmupDelay, LivingEntity owner) {
        super(TYPE, level);
        this.warmupDelayTicks = warmupDelay;
        this.owner = owner;
        m_7678_(x, y, z, (float) Math.toDegrees(yRot), 0.0F);
    }
}
