// Stand-in for Minecraft's ItemEntity: only the members corewithstuff calls.
package net.minecraft.world.entity.item;

public class ItemEntity {
}
