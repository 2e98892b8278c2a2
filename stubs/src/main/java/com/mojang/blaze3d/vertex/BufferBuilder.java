// Stand-in for Minecraft's BufferBuilder: only the members corewithstuff calls.
package com.mojang.blaze3d.vertex;

public class BufferBuilder {
}
