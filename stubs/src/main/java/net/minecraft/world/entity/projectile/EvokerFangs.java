// Stand-in for Minecraft's EvokerFangs: only the members corewithstuff calls.
package net.minecraft.world.entity.projectile;

public class EvokerFangs {
}
