// Stand-in for Minecraft's LocalPlayer: only the members corewithstuff calls.
package net.minecraft.client.player;

public class LocalPlayer {
}
