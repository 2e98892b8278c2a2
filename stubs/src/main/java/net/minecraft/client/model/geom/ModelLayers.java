// Stand-in for Minecraft's ModelLayers: only the members corewithstuff calls.
package net.minecraft.client.model.geom;

public class ModelLayers {
}
