// Stand-in for Minecraft's ItemEntity: only the members corewithstuff calls.
package net.minecraft.world.entity.item;

/** A dropped item stack lying in the level. */
public class ItemEntity extends net.minecraft.world.entity.Entity {
    private net.minecraft.world.item.ItemStack item = net.minecraft.world.item.ItemStack.f_41583_;
    private int pickupDelay;

    public ItemEntity(net.minecraft.world.level.Level level, double x, double y, double z, net.minecraft.world.item.ItemStack stack) {
        super(net.minecraft.world.entity.EntityType.f_20461_, level);
        // The item gets no random toss here, unlike Minecraft.
        this.m_6034_(x, y, z);
        this.item = stack;
    }

    public net.minecraft.world.item.ItemStack m_32055_() {
        return item;
    }

    public void m_32060_() {
        this.pickupDelay = 10;
    }

}
