// Stand-in for Minecraft's CollisionContext: only the members corewithstuff calls.
package net.minecraft.world.phys.shapes;

public class CollisionContext {
}
