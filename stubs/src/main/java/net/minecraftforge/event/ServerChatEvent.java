// Stand-in for Forge's ServerChatEvent: only the members corewithstuff calls.
package net.minecraftforge.event;

public class ServerChatEvent {
}
