// Stand-in for Minecraft's NarrationElementOutput: only the members corewithstuff calls.
package net.minecraft.client.gui.narration;

public class NarrationElementOutput {
}
