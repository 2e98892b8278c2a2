// Stand-in for Minecraft's SimpleSoundInstance: only the members corewithstuff calls.
package net.minecraft.client.resources.sounds;

public class SimpleSoundInstance {
}
