// Stand-in for Minecraft's CameraType: only the members corewithstuff calls.
package net.minecraft.client;

public class CameraType {
}
