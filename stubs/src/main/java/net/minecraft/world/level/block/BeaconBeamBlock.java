// Stand-in for Minecraft's BeaconBeamBlock: only the members corewithstuff calls.
package net.minecraft.world.level.block;

public class BeaconBeamBlock {
}
