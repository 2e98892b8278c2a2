// Stand-in for Forge's ServerLifecycleHooks: only the members corewithstuff calls.
package net.minecraftforge.server;

public class ServerLifecycleHooks {
}
