// Stand-in for Forge's BlockEvent: only the members corewithstuff calls.
package net.minecraftforge.event.level;

public class BlockEvent {
    public static class BreakEvent {
    }
    public static class EntityPlaceEvent {
    }
}
