// Stand-in for Minecraft's VertexSorting: only the members corewithstuff calls.
package com.mojang.blaze3d.vertex;

public class VertexSorting {
    public static final VertexSorting f_276633_ = new VertexSorting();
}
