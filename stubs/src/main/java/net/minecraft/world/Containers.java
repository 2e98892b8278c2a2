// Stand-in for Minecraft's Containers: only the members corewithstuff calls.
package net.minecraft.world;

public class Containers {
    /** Drops every stack of the container at the position. */
    public static void m_19002_(net.minecraft.world.level.Level level, net.minecraft.core.BlockPos pos, Container container) {
        for (int i = 0; i < container.m_6643_(); i++) {
            m_18992_(level, pos.m_123341_(), pos.m_123342_(), pos.m_123343_(), container.m_8020_(i));
        }
    }

    public static void m_18992_(net.minecraft.world.level.Level level, double x, double y, double z, net.minecraft.world.item.ItemStack stack) {
        if (stack.m_41619_()) return;
        // This drops one unmoving entity, while Minecraft splits the stack into scattered pieces.
        level.m_7967_(new net.minecraft.world.entity.item.ItemEntity(level, x + 0.5D, y + 0.5D, z + 0.5D, stack.m_41777_()));
    }
}
