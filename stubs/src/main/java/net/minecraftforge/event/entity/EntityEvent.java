// Stand-in for Forge's EntityEvent: only the members corewithstuff calls.
package net.minecraftforge.event.entity;

public class EntityEvent {
    public static class Size {
    }
}
