// Stand-in for Minecraft's TextureUtil: only the members corewithstuff calls.
package com.mojang.blaze3d.platform;

public class TextureUtil {
}
