// Stand-in for Forge's LevelEvent: only the members corewithstuff calls.
package net.minecraftforge.event.level;

public class LevelEvent {
    public static class Unload {
    }
}
