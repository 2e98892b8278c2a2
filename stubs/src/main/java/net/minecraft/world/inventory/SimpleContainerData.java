// Stand-in for Minecraft's SimpleContainerData: only the members corewithstuff calls.
package net.minecraft.world.inventory;

public class SimpleContainerData {
}
