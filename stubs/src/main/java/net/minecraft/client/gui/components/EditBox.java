// Stand-in for Minecraft's EditBox: only the members corewithstuff calls.
package net.minecraft.client.gui.components;

public class EditBox {
}
