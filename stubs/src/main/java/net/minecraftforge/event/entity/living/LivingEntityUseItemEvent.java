// Stand-in for Forge's LivingEntityUseItemEvent: only the members corewithstuff calls.
package net.minecraftforge.event.entity.living;

public class LivingEntityUseItemEvent {
    public static class Stop {
    }
}
