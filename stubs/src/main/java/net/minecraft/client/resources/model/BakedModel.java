// Stand-in for Minecraft's BakedModel: only the members corewithstuff calls.
package net.minecraft.client.resources.model;

public class BakedModel {
}
