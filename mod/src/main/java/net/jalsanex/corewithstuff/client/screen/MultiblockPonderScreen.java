/*
 * Screen that walks through a MultiblockPattern one horizontal layer at a time, showing layers 0
 * through currentLayer as a rotatable, zoomable 3D block preview. Previous and Next buttons move
 * currentLayer between 0 and maxLayers, and updateButtons swaps Next for Close at the top layer.
 * Mouse drag and scroll change the rotation and zoom fields, which the render method reads every
 * frame.
 */
package net.jalsanex.corewithstuff.client.screen;

import com.mojang.blaze3d.platform.Lighting;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.jalsanex.corewithstuff.multiblock.MultiblockPattern;

import org.joml.Vector3f;

public class MultiblockPonderScreen extends Screen {
    private final MultiblockPattern pattern;
    private int currentLayer = 0;
    /**
     * Highest index of the pattern layers, so a pattern of height 4 gives 3 and layers 0 to 3.
     */
    private final int maxLayers;

    // 3D Rendering Rotation
    private float rotX = 30f;
    private float rotY = 45f;
    private float zoom = 30f;

    private Button nextButton;
    private Button prevButton;
    private Button closeButton;

    /**
     * The title is "Ponder: " followed by the controller block's name.
     */
    public MultiblockPonderScreen(MultiblockPattern pattern) {
        super(Component.m_237113_("Ponder: " + pattern.getController().m_49954_().getString()));
        this.pattern = pattern;
        this.maxLayers = pattern.getHeight() - 1;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();

        int centerX = this.f_96543_ / 2;
        int bottomY = this.f_96544_ - 40;

        prevButton = Button.m_253074_(Component.m_237113_("<- Previous Layer"), b -> {
            if (currentLayer > 0) currentLayer--;
            updateButtons();
        }).m_252987_(centerX - 160, bottomY, 120, 20).m_253136_();

        nextButton = Button.m_253074_(Component.m_237113_("Next Layer ->"), b -> {
            if (currentLayer < maxLayers) currentLayer++;
            updateButtons();
        }).m_252987_(centerX + 40, bottomY, 120, 20).m_253136_();

        // Close uses the same 120x20 box as Next at centerX+40; only one of them is made visible
        // at a time.
        closeButton = Button.m_253074_(Component.m_237113_("Close Ponder"), b -> m_7379_())
                .m_252987_(centerX + 40, bottomY, 120, 20).m_253136_();

        m_142416_(prevButton);
        m_142416_(nextButton);
        m_142416_(closeButton);

        // Needed so the first layout starts with the correct button flags instead of all buttons
        // showing.
        updateButtons();
    }

    private void updateButtons() {
        // Previous's flag is false on layer 0, the only layer where it would have no effect.
        prevButton.f_93623_ = currentLayer > 0;
        // Swap "Next" to "Close" on the final layer
        if (currentLayer >= maxLayers) {
            nextButton.f_93624_ = false;
            closeButton.f_93624_ = true;
        } else {
            nextButton.f_93624_ = true;
            closeButton.f_93624_ = false;
        }
    }

    // --- 3D Preview Mouse Controls ---
    @Override
    public boolean m_7979_(double pMouseX, double pMouseY, int pButton, double pDragX, double pDragY) {
        // Only left-button drags rotate; horizontal drag turns yaw freely, while vertical drag
        // changes pitch clamped to -90..90 so the view cannot go past straight up or down.
        if (pButton == 0) { // Left Click drag to rotate
            this.rotY += pDragX;
            this.rotX += pDragY;
            this.rotX = Math.max(-90f, Math.min(90f, this.rotX));
            return true;
        }
        return super.m_7979_(pMouseX, pMouseY, pButton, pDragX, pDragY);
    }

    @Override
    public boolean m_6050_(double pMouseX, double pMouseY, double pDelta) {
        // Each scroll unit changes zoom by 5, clamped to 10..100; starting at 30, three scroll
        // units up give 45.
        this.zoom += (float) (pDelta * 5.0);
        this.zoom = Math.max(10f, Math.min(100f, this.zoom));
        return true;
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(graphics);

        graphics.m_280653_(this.f_96547_, this.f_96539_, this.f_96543_ / 2, 20, 0xFFFFFF);
        graphics.m_280137_(this.f_96547_, "Layer " + (currentLayer + 1) + " of " + (maxLayers + 1), this.f_96543_ / 2, 35, 0xAAAAAA);
        graphics.m_280137_(this.f_96547_, "Drag to Rotate | Scroll to Zoom", this.f_96543_ / 2, 50, 0x55FF55);

        // 3D Projection
        PoseStack poseStack = graphics.m_280168_();
        poseStack.m_85836_();

        // The pattern is centred on screen and pushed to z 200, in front of the background and
        // text.
        poseStack.m_252880_(this.f_96543_ / 2f, this.f_96544_ / 2f, 200f);

        // Negative y scale turns screen-down into world-up, so higher layers draw higher on
        // screen.
        poseStack.m_85841_(zoom, -zoom, zoom);
        poseStack.m_252781_(Axis.f_252529_.m_252977_(rotX));
        poseStack.m_252781_(Axis.f_252436_.m_252977_(rotY));

        // Moving by minus half of each dimension centres the pattern on the rotation origin: width
        // 3 gives -1.5, so blocks at x 0..2 span -1.5 to 1.5.
        float offsetX = -pattern.getWidth() / 2f;
        float offsetY = -pattern.getHeight() / 2f;
        float offsetZ = -pattern.getDepth() / 2f;
        poseStack.m_252880_(offsetX, offsetY, offsetZ);

        RenderSystem.setShaderLights(new Vector3f(0.2F, 1.0F, -0.2F).normalize(), new Vector3f(-0.2F, -1.0F, 0.2F).normalize());

        BlockRenderDispatcher dispatcher = Minecraft.m_91087_().m_91289_();
        MultiBufferSource.BufferSource bufferSource = Minecraft.m_91087_().m_91269_().m_110104_();

        Block[][][] layers = pattern.getLayers();
        // Layers up to and including currentLayer are drawn, indexed as layers[y][z][x]; cells
        // holding Blocks.f_50016_ are skipped.
        for (int y = 0; y <= currentLayer; y++) {
            for (int z = 0; z < pattern.getDepth(); z++) {
                for (int x = 0; x < pattern.getWidth(); x++) {
                    Block block = layers[y][z][x];
                    if (block != Blocks.f_50016_) {
                        poseStack.m_85836_();
                        poseStack.m_252880_(x, y, z);
                        // Each block uses its default state, so orientation or other properties in
                        // the pattern are not shown.
                        dispatcher.m_110912_(block.m_49966_(), poseStack, bufferSource, 15728880, OverlayTexture.f_118083_);
                        poseStack.m_85849_();
                    }
                }
            }
        }

        // Buffered block vertices are drawn here, before the pose pop, while the 3D transforms
        // still apply.
        bufferSource.m_109911_();
        poseStack.m_85849_();

        Lighting.m_84931_();

        // Calling super last draws the buttons on top of the 3D preview.
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }
}
