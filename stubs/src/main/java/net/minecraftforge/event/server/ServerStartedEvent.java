// Stand-in for Forge's ServerStartedEvent: only the members corewithstuff calls.
package net.minecraftforge.event.server;

public class ServerStartedEvent {
}
