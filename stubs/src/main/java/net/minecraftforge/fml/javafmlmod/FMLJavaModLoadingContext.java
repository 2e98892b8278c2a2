// Stand-in for Forge's FMLJavaModLoadingContext: only the members corewithstuff calls.
package net.minecraftforge.fml.javafmlmod;

public class FMLJavaModLoadingContext {
}
