// Stand-in for Minecraft's BooleanOp: only the members corewithstuff calls.
package net.minecraft.world.phys.shapes;

public class BooleanOp {
}
