// Stand-in for Minecraft's Animal: only the members corewithstuff calls.
package net.minecraft.world.entity.animal;

public class Animal {
}
