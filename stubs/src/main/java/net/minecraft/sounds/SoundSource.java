// Stand-in for Minecraft's SoundSource: only the members corewithstuff calls.
package net.minecraft.sounds;

/**
 * Lacks Minecraft's RECORDS, WEATHER and HOSTILE, so ordinals differ.
 */
public enum SoundSource {
    MASTER, MUSIC, BLOCKS, NEUTRAL, PLAYERS, AMBIENT, VOICE
}
