// Stand-in for Minecraft's SoundSource: only the members corewithstuff calls.
package net.minecraft.sounds;

public class SoundSource {
}
