// Stand-in for Minecraft's Player: only the members corewithstuff calls.
package net.minecraft.world.entity.player;

public class Player {
}
