// Stand-in for Forge's AddReloadListenerEvent: only the members corewithstuff calls.
package net.minecraftforge.event;

public class AddReloadListenerEvent {
}
