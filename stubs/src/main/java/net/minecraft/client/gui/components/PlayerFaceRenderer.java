// Stand-in for Minecraft's PlayerFaceRenderer: only the members corewithstuff calls.
package net.minecraft.client.gui.components;

public class PlayerFaceRenderer {
    /**
     * Draws nothing here.
     */
    public static void m_280354_(net.minecraft.client.gui.GuiGraphics graphics, net.minecraft.resources.ResourceLocation skin, int x, int y, int size) { }
}
