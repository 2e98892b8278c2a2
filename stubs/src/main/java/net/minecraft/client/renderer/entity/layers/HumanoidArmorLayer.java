// Stand-in for Minecraft's HumanoidArmorLayer: only the members corewithstuff calls.
package net.minecraft.client.renderer.entity.layers;

public class HumanoidArmorLayer {
}
