// Stand-in for Minecraft's Camera: only the members corewithstuff calls.
package net.minecraft.client;

public class Camera {
}
