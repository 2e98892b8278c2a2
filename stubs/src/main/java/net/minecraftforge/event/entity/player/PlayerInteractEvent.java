// Stand-in for Forge's PlayerInteractEvent: only the members corewithstuff calls.
package net.minecraftforge.event.entity.player;

public class PlayerInteractEvent {
    public static class EntityInteract {
    }
    public static class RightClickBlock {
    }
    public static class RightClickItem {
    }
}
