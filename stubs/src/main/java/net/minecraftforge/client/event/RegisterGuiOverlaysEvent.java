// Stand-in for Forge's RegisterGuiOverlaysEvent: only the members corewithstuff calls.
package net.minecraftforge.client.event;

public class RegisterGuiOverlaysEvent {
}
