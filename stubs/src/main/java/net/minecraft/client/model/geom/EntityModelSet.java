// Stand-in for Minecraft's EntityModelSet: only the members corewithstuff calls.
package net.minecraft.client.model.geom;

public class EntityModelSet {
}
