// Stand-in for Minecraft's PartPose: only the members corewithstuff calls.
package net.minecraft.client.model.geom;

public class PartPose {
}
