// Stand-in for Forge's EntityAttributeModificationEvent: only the members corewithstuff calls.
package net.minecraftforge.event.entity;

public class EntityAttributeModificationEvent {
}
