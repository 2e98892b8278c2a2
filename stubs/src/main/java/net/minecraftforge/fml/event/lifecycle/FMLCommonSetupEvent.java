// Stand-in for Forge's FMLCommonSetupEvent: only the members corewithstuff calls.
package net.minecraftforge.fml.event.lifecycle;

public class FMLCommonSetupEvent {
}
