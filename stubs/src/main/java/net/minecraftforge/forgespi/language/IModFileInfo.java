// Stand-in for Forge's IModFileInfo: only the members corewithstuff calls.
package net.minecraftforge.forgespi.language;

public class IModFileInfo {
}
