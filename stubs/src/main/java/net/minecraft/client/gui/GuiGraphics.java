// Stand-in for Minecraft's GuiGraphics: only the members corewithstuff calls.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/**
 * Drawing calls draw nothing here; only the pose stack keeps its state. A fill is recorded as a draw of its quad
 * (standin.Sides.draws: "vanilla 4", no shader of the mod's), as BufferUploader records one; a blit as the draw of its
 * quad followed by its texture and its place and size on the screen ("vanilla 4 <texture> <x> <y> <width> <height>").
 */
public class GuiGraphics {
    private final PoseStack pose = new PoseStack();

    public PoseStack m_280168_() { return pose; }
    public void m_280509_(int minX, int minY, int maxX, int maxY, int color) { standin.Sides.draws.add("vanilla 4"); }
    public void m_280637_(int x, int y, int width, int height, int color) { }
    public void m_280588_(int minX, int minY, int maxX, int maxY) { }
    public void m_280618_() { }
    public void m_280480_(ItemStack stack, int x, int y) { }
    public void m_280163_(ResourceLocation texture, int x, int y, float u, float v, int width, int height, int textureWidth, int textureHeight) { }
    public void m_280218_(ResourceLocation texture, int x, int y, int u, int v, int width, int height) { standin.Sides.draws.add("vanilla 4 " + texture + " " + x + " " + y + " " + width + " " + height); }
    public void m_280137_(Font font, String text, int x, int y, int color) { }
    public int m_280056_(Font font, String text, int x, int y, int color, boolean dropShadow) { return x + font.m_92895_(text); }
    /**
     * Returns x here, not the end of the text as the game does.
     */
    public int m_280614_(Font font, Component text, int x, int y, int color, boolean dropShadow) { return x; }
    public void m_280653_(Font font, Component text, int x, int y, int color) { }
    public void m_280024_(int minX, int minY, int maxX, int maxY, int colorFrom, int colorTo) { }
    public void m_280656_(int minX, int maxX, int y, int color) { }
    public int m_280649_(Font font, net.minecraft.util.FormattedCharSequence text, int x, int y, int color, boolean dropShadow) { return x + font.m_92724_(text); }

    public int m_280488_(Font font, String text, int x, int y, int color) { return x + font.m_92895_(text); }
    public GuiGraphics() { }

    public GuiGraphics(net.minecraft.client.Minecraft minecraft, net.minecraft.client.renderer.MultiBufferSource.BufferSource buffers) { }

    public void m_280411_(ResourceLocation texture, int x, int y, int width, int height, float u, float v, int uWidth, int vHeight, int textureWidth, int textureHeight) { }
    public void m_280557_(Font font, Component text, int mouseX, int mouseY) { }
    public void m_280262_() { }

    public int m_280182_() { return net.minecraft.client.Minecraft.m_91087_().m_91268_().m_85445_(); }

    public int m_280206_() { return net.minecraft.client.Minecraft.m_91087_().m_91268_().m_85446_(); }

    public int m_280430_(Font font, Component text, int x, int y, int color) { return x + font.m_92852_(text); }

    public void m_280370_(Font font, ItemStack stack, int x, int y) { }

    public void m_280666_(Font font, java.util.List<Component> lines, int x, int y) { }

    public void m_280677_(Font font, java.util.List<Component> lines, java.util.Optional<?> image, int x, int y) { }

    public void m_280203_(ItemStack stack, int x, int y) { }

    public void m_280153_(Font font, ItemStack stack, int x, int y) { }

    /** Forge's item tooltip with the stack (for tooltip events). */
    public void renderTooltip(Font font, java.util.List<Component> lines, java.util.Optional<?> image, ItemStack stack, int x, int y) { }
}
