// Stand-in for Minecraft's BufferUploader: only the members corewithstuff calls.
package com.mojang.blaze3d.vertex;

public class BufferUploader {
    /** Draws nothing: there is no GPU here. */
    public static void m_231202_(BufferBuilder.RenderedBuffer buffer) {
    }
}
