// Stand-in for Forge's RenderLivingEvent: only the members corewithstuff calls.
package net.minecraftforge.client.event;

public class RenderLivingEvent {
    public static class Pre<T, U> {
    }
}
