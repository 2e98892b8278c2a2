// Stand-in for Forge's MovementInputUpdateEvent: only the members corewithstuff calls.
package net.minecraftforge.client.event;

public class MovementInputUpdateEvent {
}
