// Stand-in for Forge's RegisterKeyMappingsEvent: only the members corewithstuff calls.
package net.minecraftforge.client.event;

public class RegisterKeyMappingsEvent {
}
