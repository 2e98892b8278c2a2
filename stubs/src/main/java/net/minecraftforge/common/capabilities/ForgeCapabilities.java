// Stand-in for Forge's ForgeCapabilities: only the members corewithstuff calls.
package net.minecraftforge.common.capabilities;

public class ForgeCapabilities {
}
