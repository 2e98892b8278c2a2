// Stand-in for Minecraft's OverlayTexture: only the members corewithstuff calls.
package net.minecraft.client.renderer.texture;

public class OverlayTexture {
    public static final int f_118083_ = 10 << 16;
}
