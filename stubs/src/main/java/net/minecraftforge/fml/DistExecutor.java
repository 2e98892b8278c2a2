// Stand-in for Forge's DistExecutor: only the members corewithstuff calls.
package net.minecraftforge.fml;

public class DistExecutor {
}
