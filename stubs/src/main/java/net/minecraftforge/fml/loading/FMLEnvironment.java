// Stand-in for Forge's FMLEnvironment: only the members corewithstuff calls.
package net.minecraftforge.fml.loading;

public class FMLEnvironment {
}
