// Stand-in for Minecraft's TextureSheetParticle: only the members corewithstuff calls.
package net.minecraft.client.particle;

public class TextureSheetParticle {
}
