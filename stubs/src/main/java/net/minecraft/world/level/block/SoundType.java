// Stand-in for Minecraft's SoundType: only the members corewithstuff calls.
package net.minecraft.world.level.block;

public class SoundType {
}
