// Stand-in for Forge's LivingEntityUseItemEvent: only the members corewithstuff calls.
package net.minecraftforge.event.entity.living;

public class LivingEntityUseItemEvent extends LivingEvent {
    private final net.minecraft.world.item.ItemStack item;
    private int duration;

    protected LivingEntityUseItemEvent(net.minecraft.world.entity.LivingEntity entity, net.minecraft.world.item.ItemStack item, int duration) {
        super(entity);
        this.item = item;
        this.duration = duration;
    }

    public net.minecraft.world.item.ItemStack getItem() { return item; }

    /** The use ticks: the whole use (Start), or those left (Stop). */
    public int getDuration() { return duration; }

    public void setDuration(int duration) { this.duration = duration; }

    /** An entity starts using the item; the duration left here is the use's (0 or less, or cancelled: no use). */
    public static class Start extends LivingEntityUseItemEvent {
        public Start(net.minecraft.world.entity.LivingEntity entity, net.minecraft.world.item.ItemStack item, int duration) { super(entity, item, duration); }

        @Override
        public boolean isCancelable() { return true; }
    }

    /** The item is released before its use finished; cancelling skips the item's own release. */
    public static class Stop extends LivingEntityUseItemEvent {
        public Stop(net.minecraft.world.entity.LivingEntity entity, net.minecraft.world.item.ItemStack item, int duration) { super(entity, item, duration); }

        @Override
        public boolean isCancelable() { return true; }
    }
}
