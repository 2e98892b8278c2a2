// Stand-in for Minecraft's MobType: only the members corewithstuff calls.
package net.minecraft.world.entity;

public class MobType {
}
