// Stand-in for Minecraft's PlayerInfo: only the members corewithstuff calls.
package net.minecraft.client.multiplayer;

public class PlayerInfo {
}
