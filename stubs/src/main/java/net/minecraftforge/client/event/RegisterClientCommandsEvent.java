// Stand-in for Forge's RegisterClientCommandsEvent: only the members corewithstuff calls.
package net.minecraftforge.client.event;

public class RegisterClientCommandsEvent {
}
