// Stand-in for Minecraft's ShaderInstance: only the members corewithstuff calls.
package net.minecraft.client.renderer;

public class ShaderInstance {
}
