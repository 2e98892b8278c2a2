// Stand-in for Minecraft's Score: only the members corewithstuff calls.
package net.minecraft.world.scores;

public class Score {
}
