// Stand-in for Minecraft's ArmorStand: only the members corewithstuff calls.
package net.minecraft.world.entity.decoration;

public class ArmorStand {
}
