// Stand-in for Forge's ModList: only the members corewithstuff calls.
package net.minecraftforge.fml;

public class ModList {
}
