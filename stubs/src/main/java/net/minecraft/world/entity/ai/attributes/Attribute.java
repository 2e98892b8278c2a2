// Stand-in for Minecraft's Attribute: only the members corewithstuff calls.
package net.minecraft.world.entity.ai.attributes;

public class Attribute {
}
