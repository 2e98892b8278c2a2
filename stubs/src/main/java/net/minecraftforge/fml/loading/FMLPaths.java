// Stand-in for Forge's FMLPaths: only the members corewithstuff calls.
package net.minecraftforge.fml.loading;

public class FMLPaths {
}
