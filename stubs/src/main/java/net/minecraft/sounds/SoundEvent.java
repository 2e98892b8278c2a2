// Stand-in for Minecraft's SoundEvent: only the members corewithstuff calls.
package net.minecraft.sounds;

public class SoundEvent {
}
