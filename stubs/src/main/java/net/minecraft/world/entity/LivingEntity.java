// Stand-in for Minecraft's LivingEntity: only the members corewithstuff calls.
package net.minecraft.world.entity;

public class LivingEntity {
}
