// Stand-in for Minecraft's SoundEvents: only the members corewithstuff calls.
package net.minecraft.sounds;

public class SoundEvents {
}
