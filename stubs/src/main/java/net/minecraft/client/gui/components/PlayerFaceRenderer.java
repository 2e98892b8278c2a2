// Stand-in for Minecraft's PlayerFaceRenderer: only the members corewithstuff calls.
package net.minecraft.client.gui.components;

public class PlayerFaceRenderer {
}
