// Stand-in for Minecraft's RenderTarget: only the members corewithstuff calls.
package com.mojang.blaze3d.pipeline;

public class RenderTarget {
}
