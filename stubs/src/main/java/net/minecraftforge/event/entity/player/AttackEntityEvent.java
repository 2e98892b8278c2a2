// Stand-in for Forge's AttackEntityEvent: only the members corewithstuff calls.
package net.minecraftforge.event.entity.player;

public class AttackEntityEvent {
}
