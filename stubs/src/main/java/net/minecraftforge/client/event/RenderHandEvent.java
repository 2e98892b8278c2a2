// Stand-in for Forge's RenderHandEvent: only the members corewithstuff calls.
package net.minecraftforge.client.event;

public class RenderHandEvent {
}
