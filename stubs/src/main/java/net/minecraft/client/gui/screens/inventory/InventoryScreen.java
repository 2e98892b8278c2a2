// Stand-in for Minecraft's InventoryScreen: only the members corewithstuff calls.
package net.minecraft.client.gui.screens.inventory;

/**
 * A plain Screen here; Minecraft's is a container screen.
 */
public class InventoryScreen extends net.minecraft.client.gui.screens.Screen {
    public InventoryScreen(net.minecraft.world.entity.player.Player player) {
        super(net.minecraft.network.chat.Component.m_237115_("container.crafting"));
    }

    /** Draws an entity in a GUI; nothing is drawn here. */
    public static void m_274545_(net.minecraft.client.gui.GuiGraphics graphics, int x, int y, int scale, float mouseX, float mouseY, net.minecraft.world.entity.LivingEntity entity) { }

    public static void m_280432_(net.minecraft.client.gui.GuiGraphics graphics, int x, int y, int scale, org.joml.Quaternionf pose, org.joml.Quaternionf cameraOrientation, net.minecraft.world.entity.LivingEntity entity) { }
}
