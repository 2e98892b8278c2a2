// Stand-in for Forge's RegisterCommandsEvent: only the members corewithstuff calls.
package net.minecraftforge.event;

public class RegisterCommandsEvent {
}
