// Stand-in for Forge's RenderGuiOverlayEvent: only the members corewithstuff calls.
package net.minecraftforge.client.event;

public class RenderGuiOverlayEvent {
    public static class Pre {
    }
}
