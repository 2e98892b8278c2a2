// Stand-in for Forge's ModConfigEvent: only the members corewithstuff calls.
package net.minecraftforge.fml.event.config;

public class ModConfigEvent {
    public static class Loading {
    }
    public static class Reloading {
    }
}
