// Stand-in for Forge's EntityLeaveLevelEvent: only the members corewithstuff calls.
package net.minecraftforge.event.entity;

public class EntityLeaveLevelEvent {
}
