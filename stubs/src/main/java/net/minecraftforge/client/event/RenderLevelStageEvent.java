// Stand-in for Forge's RenderLevelStageEvent: only the members corewithstuff calls.
package net.minecraftforge.client.event;

public class RenderLevelStageEvent {
    public static class Stage {
    }
}
