// Stand-in for Minecraft's Scoreboard: only the members corewithstuff calls.
package net.minecraft.world.scores;

public class Scoreboard {
}
