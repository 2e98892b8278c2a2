// Stand-in for Minecraft's ArmorItem: only the members corewithstuff calls.
package net.minecraft.world.item;

public class ArmorItem {
}
