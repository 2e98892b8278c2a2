// Stand-in for Forge's ServerStartingEvent: only the members corewithstuff calls.
package net.minecraftforge.event.server;

public class ServerStartingEvent {
}
