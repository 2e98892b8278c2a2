// Stand-in for Forge's ITeleporter: only the members corewithstuff calls.
package net.minecraftforge.common.util;

public class ITeleporter {
}
