// Stand-in for Forge's ItemStackHandler: only the members corewithstuff calls.
package net.minecraftforge.items;

public class ItemStackHandler {
}
