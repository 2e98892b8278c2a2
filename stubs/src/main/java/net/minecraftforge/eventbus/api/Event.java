// Stand-in for Forge's Event: only the members corewithstuff calls.
package net.minecraftforge.eventbus.api;

public class Event {
}
