// Stand-in for Forge's LogicalSide: only the members corewithstuff calls.
package net.minecraftforge.fml;

public class LogicalSide {
}
