// Stand-in for Forge's LivingKnockBackEvent: only the members corewithstuff calls.
package net.minecraftforge.event.entity.living;

public class LivingKnockBackEvent {
}
