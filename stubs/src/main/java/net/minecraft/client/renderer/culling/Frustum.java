// Stand-in for Minecraft's Frustum: only the members corewithstuff calls.
package net.minecraft.client.renderer.culling;

public class Frustum {
}
