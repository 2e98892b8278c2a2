// Stand-in for Forge's IItemHandler: only the members corewithstuff calls.
package net.minecraftforge.items;

public class IItemHandler {
}
