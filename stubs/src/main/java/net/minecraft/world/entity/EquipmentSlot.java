// Stand-in for Minecraft's EquipmentSlot: only the members corewithstuff calls.
package net.minecraft.world.entity;

public class EquipmentSlot {
}
