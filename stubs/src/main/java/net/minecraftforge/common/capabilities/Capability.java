// Stand-in for Forge's Capability: only the members corewithstuff calls.
package net.minecraftforge.common.capabilities;

public class Capability<T> {
}
