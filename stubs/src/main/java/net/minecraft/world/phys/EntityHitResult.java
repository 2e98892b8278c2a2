// Stand-in for Minecraft's EntityHitResult: only the members corewithstuff calls.
package net.minecraft.world.phys;

public class EntityHitResult {
}
