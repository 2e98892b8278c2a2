// Stand-in for Forge's IEventBus: only the members corewithstuff calls.
package net.minecraftforge.eventbus.api;

public class IEventBus {
}
