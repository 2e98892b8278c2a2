// Stand-in for Forge's EntityJoinLevelEvent: only the members corewithstuff calls.
package net.minecraftforge.event.entity;

public class EntityJoinLevelEvent {
}
