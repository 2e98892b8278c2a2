// Stand-in for Minecraft's PartDefinition: only the members corewithstuff calls.
package net.minecraft.client.model.geom.builders;

public class PartDefinition {
}
