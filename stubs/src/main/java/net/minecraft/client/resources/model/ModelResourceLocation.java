// Stand-in for Minecraft's ModelResourceLocation: only the members corewithstuff calls.
package net.minecraft.client.resources.model;

public class ModelResourceLocation {
}
