// Stand-in for Forge's IContainerFactory: only the members corewithstuff calls.
package net.minecraftforge.network;

public class IContainerFactory<T> {
}
