// Stand-in for Forge's RegisterShadersEvent: only the members corewithstuff calls.
package net.minecraftforge.client.event;

public class RegisterShadersEvent {
}
