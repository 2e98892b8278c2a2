// Stand-in for Minecraft's ParticleStatus: only the members corewithstuff calls.
package net.minecraft.client;

public enum ParticleStatus {
    ALL, DECREASED, MINIMAL
}
