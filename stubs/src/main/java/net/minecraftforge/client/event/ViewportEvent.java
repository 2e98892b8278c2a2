// Stand-in for Forge's ViewportEvent: only the members corewithstuff calls.
package net.minecraftforge.client.event;

public class ViewportEvent {
    public static class ComputeCameraAngles {
    }
    public static class ComputeFov {
    }
}
