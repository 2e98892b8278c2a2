// Stand-in for Minecraft's Projectile: only the members corewithstuff calls.
package net.minecraft.world.entity.projectile;

public class Projectile {
}
