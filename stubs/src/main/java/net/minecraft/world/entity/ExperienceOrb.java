// Stand-in for Minecraft's ExperienceOrb: only the members corewithstuff calls.
package net.minecraft.world.entity;

public class ExperienceOrb {
}
