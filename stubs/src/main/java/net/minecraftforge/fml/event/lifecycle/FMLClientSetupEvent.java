// Stand-in for Forge's FMLClientSetupEvent: only the members corewithstuff calls.
package net.minecraftforge.fml.event.lifecycle;

public class FMLClientSetupEvent {
}
