// Stand-in for Forge's LivingEvent: only the members corewithstuff calls.
package net.minecraftforge.event.entity.living;

public class LivingEvent {
    public static class LivingTickEvent {
    }
}
