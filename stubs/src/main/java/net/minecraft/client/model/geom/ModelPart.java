// Stand-in for Minecraft's ModelPart: only the members corewithstuff calls.
package net.minecraft.client.model.geom;

public class ModelPart {
}
