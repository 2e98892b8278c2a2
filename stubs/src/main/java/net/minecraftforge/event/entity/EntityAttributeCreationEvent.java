// Stand-in for Forge's EntityAttributeCreationEvent: only the members corewithstuff calls.
package net.minecraftforge.event.entity;

public class EntityAttributeCreationEvent {
}
