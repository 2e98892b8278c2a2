// Stand-in for Forge's LivingDropsEvent: only the members corewithstuff calls.
package net.minecraftforge.event.entity.living;

public class LivingDropsEvent {
}
