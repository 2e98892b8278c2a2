// Stand-in for Minecraft's MultiBufferSource: only the members corewithstuff calls.
package net.minecraft.client.renderer;

public class MultiBufferSource {
    public static class BufferSource {
    }
}
