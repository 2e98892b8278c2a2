// Stand-in for Forge's RenderNameTagEvent: only the members corewithstuff calls.
package net.minecraftforge.client.event;

public class RenderNameTagEvent {
}
