// Stand-in for Minecraft's AbstractClientPlayer: only the members corewithstuff calls.
package net.minecraft.client.player;

public class AbstractClientPlayer {
}
