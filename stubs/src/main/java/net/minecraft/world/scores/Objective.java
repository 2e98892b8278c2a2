// Stand-in for Minecraft's Objective: only the members corewithstuff calls.
package net.minecraft.world.scores;

public class Objective {
}
