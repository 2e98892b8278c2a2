// Stand-in for Minecraft's Villager: only the members corewithstuff calls.
package net.minecraft.world.entity.npc;

public class Villager {
}
