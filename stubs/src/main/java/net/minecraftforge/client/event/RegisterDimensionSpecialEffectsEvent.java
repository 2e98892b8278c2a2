// Stand-in for Forge's RegisterDimensionSpecialEffectsEvent: only the members corewithstuff calls.
package net.minecraftforge.client.event;

public class RegisterDimensionSpecialEffectsEvent {
}
