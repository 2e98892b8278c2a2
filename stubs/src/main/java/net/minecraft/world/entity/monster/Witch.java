// Stand-in for Minecraft's Witch: only the members corewithstuff calls.
package net.minecraft.world.entity.monster;

public class Witch {
}
