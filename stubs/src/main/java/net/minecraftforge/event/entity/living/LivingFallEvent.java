// Stand-in for Forge's LivingFallEvent: only the members corewithstuff calls.
package net.minecraftforge.event.entity.living;

public class LivingFallEvent {
}
