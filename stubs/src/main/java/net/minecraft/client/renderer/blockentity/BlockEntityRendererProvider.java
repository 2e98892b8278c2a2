// Stand-in for Minecraft's BlockEntityRendererProvider: only the members corewithstuff calls.
package net.minecraft.client.renderer.blockentity;

public class BlockEntityRendererProvider {
    public static class Context {
    }
}
