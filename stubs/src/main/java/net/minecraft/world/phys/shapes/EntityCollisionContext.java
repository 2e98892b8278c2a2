// Stand-in for Minecraft's EntityCollisionContext: only the members corewithstuff calls.
package net.minecraft.world.phys.shapes;

public class EntityCollisionContext {
}
