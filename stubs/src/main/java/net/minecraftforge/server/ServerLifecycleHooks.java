// Stand-in for Forge's ServerLifecycleHooks: only the members corewithstuff calls.
package net.minecraftforge.server;

public class ServerLifecycleHooks {
    /** The running server (the host's), or null before it starts. */
    public static net.minecraft.server.MinecraftServer getCurrentServer() { return standin.Sides.server; }
}
