// Stand-in for Minecraft's ItemSupplier: only the members corewithstuff calls.
package net.minecraft.world.entity.projectile;

public interface ItemSupplier {
    net.minecraft.world.item.ItemStack m_7846_();
}
