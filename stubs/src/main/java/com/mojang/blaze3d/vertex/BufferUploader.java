// Stand-in for Minecraft's BufferUploader: only the members corewithstuff calls.
package com.mojang.blaze3d.vertex;

public class BufferUploader {
    /** Draws nothing (no GPU here); a draw of any vertices is recorded for the host (standin.Sides.draws). */
    public static void m_231202_(BufferBuilder.RenderedBuffer buffer) {
        if (buffer.vertexCount == 0) return;
        net.minecraft.client.renderer.ShaderInstance shader = com.mojang.blaze3d.systems.RenderSystem.getShader();
        standin.Sides.draws.add((shader == null ? "vanilla" : shader.m_173365_()) + " " + buffer.vertexCount);
    }
}
