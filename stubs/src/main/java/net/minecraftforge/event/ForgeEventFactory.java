// Stand-in for Forge's ForgeEventFactory: only the members corewithstuff calls.
package net.minecraftforge.event;

public class ForgeEventFactory {
}
