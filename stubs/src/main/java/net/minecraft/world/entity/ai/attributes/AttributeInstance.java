// Stand-in for Minecraft's AttributeInstance: only the members corewithstuff calls.
package net.minecraft.world.entity.ai.attributes;

public class AttributeInstance {
}
