package net.jalsanex.corewithstuff.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.ThrowableProjectile;
import net.minecraft.world.level.Level;

/**
 * A plain projectile type (corewithstuff:custom_projectile) that flies and falls like any thrown
 * projectile; CWSProjectileRenderer draws nothing for it.
 */
public class CWSCustomProjectile extends ThrowableProjectile {

    public CWSCustomProjectile(EntityType<CWSCustomProjectile> type, Level level) {
        super(type, level);
    }

    /**
     * Left empty because this projectile adds no entity data fields of its own.
     */
    @Override
    protected void m_8097_() {
    }
}
