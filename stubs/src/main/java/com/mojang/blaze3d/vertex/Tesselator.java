// Stand-in for Minecraft's Tesselator: only the members corewithstuff calls.
package com.mojang.blaze3d.vertex;

public class Tesselator {
    private static final Tesselator INSTANCE = new Tesselator();
    private final BufferBuilder builder = new BufferBuilder();

    public static Tesselator m_85913_() {
        return INSTANCE;
    }

    public BufferBuilder m_85915_() {
        return builder;
    }

    /** Ends the shared batch and hands it to the (drawless) uploader. */
    public void m_85914_() {
        BufferUploader.m_231202_(builder.m_231175_());
    }
}
