// Stand-in for Minecraft's DefaultVertexFormat: only the members corewithstuff calls.
package com.mojang.blaze3d.vertex;

public class DefaultVertexFormat {
}
