// Stand-in for Minecraft's Uniform: only the members corewithstuff calls.
package com.mojang.blaze3d.shaders;

public class Uniform {
}
