// Stand-in for Minecraft's ProjectileUtil: only the members corewithstuff calls.
package net.minecraft.world.entity.projectile;

public class ProjectileUtil {
}
