// Stand-in for Minecraft's RangedAttribute: only the members corewithstuff calls.
package net.minecraft.world.entity.ai.attributes;

public class RangedAttribute {
}
