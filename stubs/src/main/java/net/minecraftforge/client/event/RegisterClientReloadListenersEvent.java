// Stand-in for Forge's RegisterClientReloadListenersEvent: only the members corewithstuff calls.
package net.minecraftforge.client.event;

public class RegisterClientReloadListenersEvent {
}
