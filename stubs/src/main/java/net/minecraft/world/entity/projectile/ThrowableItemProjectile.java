// Stand-in for Minecraft's ThrowableItemProjectile: only the members corewithstuff calls.
package net.minecraft.world.entity.projectile;

/** A thrown projectile that shows (and carries) an item stack. */
public abstract class ThrowableItemProjectile extends ThrowableProjectile implements ItemSupplier {
    private net.minecraft.world.item.ItemStack item = net.minecraft.world.item.ItemStack.f_41583_;

    protected ThrowableItemProjectile(net.minecraft.world.entity.EntityType<? extends ThrowableItemProjectile> type, net.minecraft.world.level.Level level) {
        super(type, level);
    }

    protected ThrowableItemProjectile(net.minecraft.world.entity.EntityType<? extends ThrowableItemProjectile> type, net.minecraft.world.entity.LivingEntity shooter,
            net.minecraft.world.level.Level level) {
        super(type, shooter, level);
    }

    public void m_37446_(net.minecraft.world.item.ItemStack stack) {
        // This stub copies the whole stack, whereas Minecraft stores a one-item copy.
        this.item = stack.m_41777_();
    }

    protected abstract net.minecraft.world.item.Item m_7881_();

    @Override
    public net.minecraft.world.item.ItemStack m_7846_() {
        return item.m_41619_() ? new net.minecraft.world.item.ItemStack(m_7881_()) : item;
    }
}
