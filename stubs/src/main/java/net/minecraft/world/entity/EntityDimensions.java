// Stand-in for Minecraft's EntityDimensions: only the members corewithstuff calls.
package net.minecraft.world.entity;

public class EntityDimensions {
}
