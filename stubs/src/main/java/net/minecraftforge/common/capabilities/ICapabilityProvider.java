// Stand-in for Forge's ICapabilityProvider: only the members corewithstuff calls.
package net.minecraftforge.common.capabilities;

public class ICapabilityProvider {
}
