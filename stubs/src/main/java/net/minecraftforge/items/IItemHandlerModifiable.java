// Stand-in for Forge's IItemHandlerModifiable: only the members corewithstuff calls.
package net.minecraftforge.items;

public class IItemHandlerModifiable {
}
