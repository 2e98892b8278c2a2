// Stand-in for Forge's AddPackFindersEvent: only the members corewithstuff calls.
package net.minecraftforge.event;

public class AddPackFindersEvent {
}
