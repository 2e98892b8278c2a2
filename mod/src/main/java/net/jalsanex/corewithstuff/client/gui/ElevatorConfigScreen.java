/*
 * Client screen for editing one elevator block entity. A left sidebar holds name and color fields
 * and sliders for size, offset and speed, plus buttons that send a config packet, an assemble
 * packet (sent after the config packet) or a disassemble packet. The area to the right draws the
 * world blocks inside the volume the sliders describe, as a 3D preview you can rotate and zoom.
 * The preview reads the slider values as they are, so unsaved edits show before anything is sent.
 * The mouse handlers and the preview share rotationX, rotationY, zoom and isDragging, and each
 * slider's fill color reads the color field.
 */
package net.jalsanex.corewithstuff.client.gui;

import com.mojang.blaze3d.platform.Lighting;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.client.model.data.ModelData;
import net.jalsanex.corewithstuff.block.entity.ElevatorBlockEntity;
import net.jalsanex.corewithstuff.network.ElevatorAssemblePacket;
import net.jalsanex.corewithstuff.network.ElevatorConfigC2SPacket;
import net.jalsanex.corewithstuff.network.ElevatorDisassemblePacket;
import net.jalsanex.corewithstuff.network.PacketHandler;

public class ElevatorConfigScreen extends Screen {

    private final ElevatorBlockEntity blockEntity;

    private EditBox nameInput;
    private EditBox colorInput;
    private SleekSlider sizeXSlider, sizeYSlider, sizeZSlider;
    private SleekSlider offsetXSlider, offsetYSlider, offsetZSlider;
    private SleekSlider speedSlider;

    /**
     * These are the starting view angles in degrees. One block is drawn zoom pixels wide, kept
     * between 5 and 100 by the scroll handler.
     */
    private float rotationX = 25f;
    private float rotationY = -45f;
    private float zoom = 20f;
    private boolean isDragging = false;

    /**
     * This width separates controls from preview in three places: the backdrop fill, the click
     * test that starts rotation, and the horizontal center of the preview.
     */
    private final int SIDEBAR_WIDTH = 220;

    public ElevatorConfigScreen(ElevatorBlockEntity blockEntity) {
        super(Component.m_237113_("Elevator Interface"));
        this.blockEntity = blockEntity;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        int padding = 20;
        // The controls start 130 px above the vertical middle, so a 480 px tall screen puts the
        // name field at y 110.
        int startY = (f_96544_ / 2) - 130;
        // With the 20 px padding on each side this is 220 - 40 = 180 px.
        int sliderWidth = SIDEBAR_WIDTH - (padding * 2);

        this.nameInput = new EditBox(this.f_96547_, padding, startY, sliderWidth, 16, Component.m_237113_("Floor Name"));
        this.nameInput.m_94144_(blockEntity.getFloorName());
        m_142416_(nameInput);

        this.colorInput = new EditBox(this.f_96547_, padding, startY + 20, sliderWidth, 16, Component.m_237113_("Hex Color"));
        this.colorInput.m_94144_(blockEntity.getButtonColor());
        this.colorInput.m_94199_(7);
        m_142416_(colorInput);

        int curY = startY + 50;
        // Rows are 16 px apart, and each group gap of 26 px leaves room for the headings drawn in
        // render. Size X sits at height/2 - 80 with "Dimensions" 10 px above it; offset X lands at
        // height/2 - 22 with "Positioning" 10 px above.
        sizeXSlider = m_142416_(new SleekSlider(padding, curY, sliderWidth, 14, "Size X: ", 1, 15, blockEntity.getSizeX(), true)); curY += 16;
        sizeYSlider = m_142416_(new SleekSlider(padding, curY, sliderWidth, 14, "Size Y: ", 1, 15, blockEntity.getSizeY(), true)); curY += 16;
        sizeZSlider = m_142416_(new SleekSlider(padding, curY, sliderWidth, 14, "Size Z: ", 1, 15, blockEntity.getSizeZ(), true));

        curY += 26;
        offsetXSlider = m_142416_(new SleekSlider(padding, curY, sliderWidth, 14, "Offset X: ", -10, 10, blockEntity.getOffsetX(), true)); curY += 16;
        offsetYSlider = m_142416_(new SleekSlider(padding, curY, sliderWidth, 14, "Offset Y: ", -10, 10, blockEntity.getOffsetY(), true)); curY += 16;
        offsetZSlider = m_142416_(new SleekSlider(padding, curY, sliderWidth, 14, "Offset Z: ", -10, 10, blockEntity.getOffsetZ(), true));

        curY += 26;
        // This is the only slider that is not an integer, so it keeps its fraction and shows one
        // decimal.
        speedSlider = m_142416_(new SleekSlider(padding, curY, sliderWidth, 14, "Speed: ", 0.1, 2.0, blockEntity.getSpeed(), false));

        curY += 22;
        // curY is now height/2 + 58. The three action buttons follow at steps of 24 px.
        m_142416_(Button.m_253074_(Component.m_237113_("APPLY & SAVE"), b -> saveAndClose()).m_252987_(padding, curY, sliderWidth, 20).m_253136_());

        // saveFirst runs first, so the edited settings are sent ahead of the assemble request.
        m_142416_(Button.m_253074_(Component.m_237113_("▶ ASSEMBLE ELEVATOR"), b -> {
            saveFirst();
            PacketHandler.INSTANCE.sendToServer(new ElevatorAssemblePacket(blockEntity.m_58899_()));
            f_96541_.m_91152_(null);
        }).m_252987_(padding, curY + 24, sliderWidth, 20).m_253136_());

        // No config packet is sent here, so unsaved edits in the sidebar are not transmitted.
        m_142416_(Button.m_253074_(Component.m_237113_("■ DISASSEMBLE"), b -> {
            PacketHandler.INSTANCE.sendToServer(new ElevatorDisassemblePacket(blockEntity.m_58899_()));
            f_96541_.m_91152_(null);
        }).m_252987_(padding, curY + 48, sliderWidth, 20).m_253136_());
    }

    /**
     * Sends every field in one packet. The color is trimmed and given a leading '#' if it lacks
     * one, so "00ffcc" goes out as "#00ffcc". The name is sent as typed. The integer sliders are
     * rounded through getValueInt, and speed is narrowed to float.
     */
    private void saveFirst() {
        String hex = colorInput.m_94155_().trim();
        if (!hex.startsWith("#")) hex = "#" + hex;

        PacketHandler.INSTANCE.sendToServer(new ElevatorConfigC2SPacket(
                blockEntity.m_58899_(),
                nameInput.m_94155_(),
                hex,
                sizeXSlider.getValueInt(),
                sizeYSlider.getValueInt(),
                sizeZSlider.getValueInt(),
                offsetXSlider.getValueInt(),
                offsetYSlider.getValueInt(),
                offsetZSlider.getValueInt(),
                (float) speedSlider.getValueDouble()
        ));
    }

    private void saveAndClose() {
        saveFirst();
        f_96541_.m_91152_(null);
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Left-click outside the sidebar starts rotating the preview
        if (button == 0 && mouseX > SIDEBAR_WIDTH) {
            // Returning true here keeps a preview-area press from reaching the sidebar widgets.
            isDragging = true;
            return true;
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        // The flag clears for button 0 wherever the pointer is, so a drag started in the preview
        // ends even if released over the sidebar.
        if (button == 0) isDragging = false;
        return super.m_6348_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (isDragging) {
            // Yaw grows without bound, one degree per drag unit. Pitch is clamped to -90..90 so
            // the view cannot flip past straight up or down.
            rotationY += (float) dragX;
            rotationX = Math.max(-90, Math.min(90, rotationX + (float) dragY));
            return true;
        }
        return super.m_7979_(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        // Each scroll step moves zoom by 2, so 20 becomes 22 for a delta of 1. This returns true
        // even over the sidebar.
        zoom = Math.max(5, Math.min(100, zoom + (float) (delta * 2)));
        return true;
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // The dim full-screen fill and the opaque sidebar are drawn before super so the widgets
        // appear on top of them.
        g.m_280509_(0, 0, f_96543_, f_96544_, 0xDD0A0A0A);
        g.m_280509_(0, 0, SIDEBAR_WIDTH, f_96544_, 0xFF141414);

        super.m_88315_(g, mouseX, mouseY, partialTick);

        g.m_280488_(this.f_96547_, "Dimensions", 20, f_96544_ / 2 - 90, 0xFF777777);
        g.m_280488_(this.f_96547_, "Positioning", 20, f_96544_ / 2 - 32, 0xFF777777);
        g.m_280488_(this.f_96547_, "Hold Left-Click to Rotate | Scroll to Zoom", SIDEBAR_WIDTH + 20, f_96544_ - 20, 0x888888);

        // The preview is drawn last and pushed forward by 500 on z, so it sits above the backdrop.
        render3DPreview(g);
    }

    /**
     * The player can open the screen before the block entity has a level; in that case nothing is
     * drawn.
     */
    private void render3DPreview(GuiGraphics guiGraphics) {
        Level level = blockEntity.m_58904_();
        if (level == null) return;
        BlockPos center = blockEntity.m_58899_();
        // X and Z are centered on the block, as the assembly takes them: size 4 gives radius 2 and
        // covers x from -2 to 1, which is 4 blocks. Y starts at the offset and extends upward.
        int radiusX = sizeXSlider.getValueInt() / 2;
        // Despite its name, this holds the full height. It bounds the y loop and is halved only to
        // center the view.
        int radiusY = sizeYSlider.getValueInt();
        int radiusZ = sizeZSlider.getValueInt() / 2;
        int offX = offsetXSlider.getValueInt();
        int offY = offsetYSlider.getValueInt();
        int offZ = offsetZSlider.getValueInt();

        guiGraphics.m_280168_().m_85836_();
        // The pivot is the middle of the area right of the sidebar: for a width of 640 it is 220 +
        // 210 = 430.
        int rx = SIDEBAR_WIDTH + (f_96543_ - SIDEBAR_WIDTH) / 2;
        guiGraphics.m_280168_().m_252880_(rx, f_96544_ / 2, 500);
        // The negative y scale turns world up into screen up, because GUI y grows downward.
        guiGraphics.m_280168_().m_85841_(zoom, -zoom, zoom);
        guiGraphics.m_280168_().m_252781_(Axis.f_252529_.m_252977_(rotationX));
        guiGraphics.m_280168_().m_252781_(Axis.f_252436_.m_252977_(rotationY));
        // This moves the center of the volume (offX, offY + height/2, offZ) onto the pivot, so
        // rotation turns around the middle of the volume. For height 6 and offset Y 2, the
        // vertical center is 5.
        guiGraphics.m_280168_().m_252880_(-offX, -(offY + radiusY / 2f), -offZ);

        BlockRenderDispatcher br = Minecraft.m_91087_().m_91289_();
        MultiBufferSource.BufferSource buf = Minecraft.m_91087_().m_91269_().m_110104_();

        // Depth testing keeps nearer blocks in front of farther ones regardless of loop order.
        RenderSystem.enableDepthTest();
        Lighting.m_84931_();

        // Render the world blocks inside the configured elevator volume
        for (int x = -radiusX + offX; x < sizeXSlider.getValueInt() - radiusX + offX; x++) {
            for (int y = offY; y < radiusY + offY; y++) {
                for (int z = -radiusZ + offZ; z < sizeZSlider.getValueInt() - radiusZ + offZ; z++) {
                    BlockState state = level.m_8055_(center.m_7918_(x, y, z));
                    if (state.m_60795_()) continue;
                    guiGraphics.m_280168_().m_85836_();
                    // Each block is placed at its offset from the elevator, relative to the
                    // already centered and rotated pose.
                    guiGraphics.m_280168_().m_252880_(x, (float) y, z);
                    br.renderSingleBlock(state, guiGraphics.m_280168_(), buf, 15728880, OverlayTexture.f_118083_, ModelData.EMPTY, RenderType.m_110463_());
                    guiGraphics.m_280168_().m_85849_();
                }
            }
        }

        buf.m_109911_();
        Lighting.m_84930_();
        // This pop matches the push at the start of the method; the per-block push/pop pairs stay
        // balanced inside the loop.
        guiGraphics.m_280168_().m_85849_();
    }

    /**
     * Inner, non-static slider that keeps its position as a fraction from 0 to 1 and maps it
     * linearly onto min..max. It is non-static so its drawing can read colorInput.
     */
    private class SleekSlider extends AbstractSliderButton {
        private final String prefix;
        private final double min, max;
        private final boolean isInt;

        SleekSlider(int x, int y, int w, int h, String prefix, double min, double max, double current, boolean isInt) {
            // The starting value is converted to a fraction. Size 8 in 1..15 gives (8 - 1) / 14 =
            // 0.5, and offset 3 in -10..10 gives 13 / 20 = 0.65.
            super(x, y, w, h, Component.m_237119_(), (current - min) / (max - min));
            this.prefix = prefix;
            this.min = min;
            this.max = max;
            this.isInt = isInt;
            // The message starts empty, so the label is filled in once here.
            m_5695_();
        }

        public int getValueInt() {
            // A fraction of 0.52 on a 1..15 slider gives 0.52 * 14 + 1 = 8.28, which rounds to 8.
            return (int) Math.round(this.f_93577_ * (max - min) + min);
        }

        public double getValueDouble() {
            return this.f_93577_ * (max - min) + min;
        }

        @Override
        protected void m_5695_() {
            if (isInt) this.m_93666_(Component.m_237113_(prefix + getValueInt()));
            else this.m_93666_(Component.m_237113_(String.format("%s%.1f", prefix, getValueDouble())));
        }

        /**
         * Nothing happens on change. Values are read only when saving or drawing the preview.
         */
        @Override protected void m_5697_() {}

        @Override
        public void m_87963_(GuiGraphics gui, int mx, int my, float partial) {
            boolean hov = mx >= this.m_252754_() && my >= this.m_252907_() && mx < this.m_252754_() + this.f_93618_ && my < this.m_252907_() + this.f_93619_;
            gui.m_280509_(this.m_252754_(), this.m_252907_(), this.m_252754_() + this.f_93618_, this.m_252907_() + this.f_93619_, 0xFF222222);

            // Fill color follows the hex color typed into the color field
            int accent = 0xFF00FFCC;
            try {
                String hex = colorInput.m_94155_();
                // The color is read again on every draw. Only text starting with '#' is parsed,
                // and a parse failure leaves the default. OR-ing in the top byte makes the result
                // fully opaque.
                if (hex.startsWith("#")) accent = 0xFF000000 | Integer.parseInt(hex.substring(1), 16);
            } catch (Exception ignored) {}

            // The fill width follows the fraction: 0.5 on a 180 px slider fills 90 px. When not
            // hovered, the top byte is masked to 0xDD, which makes the fill slightly translucent.
            gui.m_280509_(this.m_252754_(), this.m_252907_(), this.m_252754_() + (int)(this.f_93577_ * this.f_93618_), this.m_252907_() + this.f_93619_, hov ? accent : (accent & 0xDDFFFFFF));
            // The vertical offset assumes 8 px text: a 14 px slider puts the label 3 px down.
            gui.m_280430_(Minecraft.m_91087_().f_91062_, this.m_6035_(), this.m_252754_() + 6, this.m_252907_() + (this.f_93619_ - 8) / 2, 0xFFFFFFFF);
        }
    }
}
