// Stand-in for Forge's LivingHurtEvent: only the members corewithstuff calls.
package net.minecraftforge.event.entity.living;

public class LivingHurtEvent {
}
