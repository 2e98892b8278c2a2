// Stand-in for Forge's SlotItemHandler: only the members corewithstuff calls.
package net.minecraftforge.items;

public class SlotItemHandler {
}
