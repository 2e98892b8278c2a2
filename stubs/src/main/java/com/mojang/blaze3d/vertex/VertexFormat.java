// Stand-in for Minecraft's VertexFormat: only the members corewithstuff calls.
package com.mojang.blaze3d.vertex;

public class VertexFormat {
    public enum Mode {
        LINES, DEBUG_LINES, TRIANGLES, TRIANGLE_STRIP, TRIANGLE_FAN, QUADS
    }
}
