// Stand-in for Forge's ModLoadingContext: only the members corewithstuff calls.
package net.minecraftforge.fml;

public class ModLoadingContext {
}
