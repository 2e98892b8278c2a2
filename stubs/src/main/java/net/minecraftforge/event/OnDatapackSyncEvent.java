// Stand-in for Forge's OnDatapackSyncEvent: only the members corewithstuff calls.
package net.minecraftforge.event;

public class OnDatapackSyncEvent {
}
