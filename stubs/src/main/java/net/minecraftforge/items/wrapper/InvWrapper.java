// Stand-in for Forge's InvWrapper: only the members corewithstuff calls.
package net.minecraftforge.items.wrapper;

public class InvWrapper {
}
