// Stand-in for Minecraft's Lighting: only the members corewithstuff calls.
package com.mojang.blaze3d.platform;

public class Lighting {
}
