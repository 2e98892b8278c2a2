// Stand-in for Minecraft's Tesselator: only the members corewithstuff calls.
package com.mojang.blaze3d.vertex;

public class Tesselator {
}
