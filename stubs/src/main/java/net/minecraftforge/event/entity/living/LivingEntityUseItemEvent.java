// Stand-in for Forge's LivingEntityUseItemEvent: only the members corewithstuff calls.
package net.minecraftforge.event.entity.living;

public class LivingEntityUseItemEvent extends LivingEvent {
    private final net.minecraft.world.item.ItemStack item;
    private final int duration;

    protected LivingEntityUseItemEvent(net.minecraft.world.entity.LivingEntity entity, net.minecraft.world.item.ItemStack item, int duration) {
        super(entity);
        this.item = item;
        this.duration = duration;
    }

    public net.minecraft.world.item.ItemStack getItem() { return item; }

    /** The use ticks that were left. */
    public int getDuration() { return duration; }

    /** The item is released before its use finished; cancelling skips the item's own release. */
    public static class Stop extends LivingEntityUseItemEvent {
        public Stop(net.minecraft.world.entity.LivingEntity entity, net.minecraft.world.item.ItemStack item, int duration) { super(entity, item, duration); }

        @Override
        public boolean isCancelable() { return true; }
    }
}
