// Stand-in for Forge's LivingDamageEvent: only the members corewithstuff calls.
package net.minecraftforge.event.entity.living;

public class LivingDamageEvent {
}
