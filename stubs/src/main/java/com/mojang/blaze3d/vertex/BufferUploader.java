// Stand-in for Minecraft's BufferUploader: only the members corewithstuff calls.
package com.mojang.blaze3d.vertex;

public class BufferUploader {
}
