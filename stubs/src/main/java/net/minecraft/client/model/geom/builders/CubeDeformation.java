// Stand-in for Minecraft's CubeDeformation: only the members corewithstuff calls.
package net.minecraft.client.model.geom.builders;

public class CubeDeformation {
}
