// Stand-in for Minecraft's RenderSystem: only the members corewithstuff calls.
package com.mojang.blaze3d.systems;

public class RenderSystem {
}
