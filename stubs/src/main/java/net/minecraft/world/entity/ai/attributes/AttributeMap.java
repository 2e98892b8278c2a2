// Stand-in for Minecraft's AttributeMap: only the members corewithstuff calls.
package net.minecraft.world.entity.ai.attributes;

public class AttributeMap {
}
