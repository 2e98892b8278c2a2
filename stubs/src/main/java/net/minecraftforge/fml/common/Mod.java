// Stand-in for Forge's Mod: only the members corewithstuff calls.
package net.minecraftforge.fml.common;

public @interface Mod {
    public @interface EventBusSubscriber {
        public static class Bus {
        }
    }
}
