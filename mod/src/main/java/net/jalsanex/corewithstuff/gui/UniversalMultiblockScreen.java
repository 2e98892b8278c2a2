/*
 * Client screen for UniversalMultiblockMenu. It draws the definition's background, a furnace's
 * flame and arrow, buttons, sliders and an optional entity, and turns mouse input into packets.
 * Button presses, per-tick holds, releases and right clicks are sent as phases 0, 1, 2 and 3 for
 * the menu's handleButtonPacket. A slider drag moves a step kept on this screen and sends it
 * either on each change or on release. heldButton and heldSlider carry the pressed control between
 * the click, drag, tick and release handlers.
 */
package net.jalsanex.corewithstuff.gui;

import java.util.HashMap;
import java.util.Map;

import com.mojang.blaze3d.systems.RenderSystem;

import net.jalsanex.corewithstuff.client.CwsControlSkinRenderer;
import net.jalsanex.corewithstuff.gui.data.GuiDefinition;
import net.jalsanex.corewithstuff.gui.data.GuiLayoutResolver;
import net.jalsanex.corewithstuff.network.C2SCustomGuiButtonPacket;
import net.jalsanex.corewithstuff.network.C2SCustomGuiSliderPacket;
import net.jalsanex.corewithstuff.network.PacketHandler;
import net.minecraft.ResourceLocationException;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraftforge.registries.ForgeRegistries;

public class UniversalMultiblockScreen extends AbstractContainerScreen<UniversalMultiblockMenu> {

    /**
     * entityLoaded is set at the first lookup, so the entity is built at most once per screen, and
     * a null result is kept as well.
     */
    private LivingEntity cachedEntity = null;
    private boolean entityLoaded = false;
    private String heldButton;
    private String heldSlider;
    /**
     * Steps chosen on this screen, by slider id; a slider with no entry shows its initial value.
     */
    private final Map<String, Integer> sliderSteps = new HashMap<>();

    public UniversalMultiblockScreen(UniversalMultiblockMenu menu, Inventory playerInv, Component title) {
        super(menu, playerInv, title);
        if (menu.guiDef != null) {
            // Without a definition the parent's default size stays.
            this.f_97726_ = menu.guiDef.width;
            this.f_97727_ = menu.guiDef.height;
        }
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        this.f_97728_ = 8;
        this.f_97729_ = 6;
        this.f_97730_ = 8;
        // The inventory label sits 94 pixels above the bottom edge, at 72 for a height of 166.
        this.f_97731_ = this.f_97727_ - 94;
    }

    // Creates and caches the Entity based on JSON data
    private LivingEntity getRenderEntity() {
        if (entityLoaded) return cachedEntity;
        entityLoaded = true; // Set to true so it never tries to load again

        // With no definition or entity_settings the cache holds null and nothing is drawn. For a
        // type that cannot be built as a living entity, the local player stands in.
        if (this.f_97732_.guiDef == null || this.f_97732_.guiDef.entity_settings == null) return null;

        String typeStr = this.f_97732_.guiDef.entity_settings.type;

        // If it's the player or null, use the local player
        if (typeStr == null || typeStr.equals("minecraft:player") || typeStr.equals("player")) {
            return cachedEntity = this.f_96541_.f_91074_;
        }

        // Try to parse the entity type
        ResourceLocation id;
        try {
            // A bare name gets the minecraft namespace, so zombie becomes minecraft:zombie.
            id = typeStr.contains(":") ? new ResourceLocation(typeStr) : new ResourceLocation("minecraft", typeStr);
        } catch (ResourceLocationException e) {
            return cachedEntity = this.f_96541_.f_91074_;
        }
        EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(id);

        if (type != null) {
            // The new entity is kept only in the cache; this code does not add it to the level.
            Entity ent = type.m_20615_(this.f_96541_.f_91073_);
            if (ent instanceof LivingEntity) {
                return cachedEntity = (LivingEntity) ent;
            }
        }

        // Fallback to player if the mob doesn't exist or fails to spawn on the client
        return cachedEntity = this.f_96541_.f_91074_;
    }

    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // 1. Render the background
        this.m_280273_(guiGraphics);

        // 2. Render the slots and UI elements
        super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);

        // 3. Render tooltips LAST (so they don't get covered by slots!)
        this.m_280072_(guiGraphics, mouseX, mouseY);
    }

    @Override
    protected void m_280003_(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        // Check if we should show the titles (defaults to true if undefined)
        boolean showTitle = this.f_97732_.guiDef == null || this.f_97732_.guiDef.show_title == null || this.f_97732_.guiDef.show_title;
        boolean showInvTitle = this.f_97732_.guiDef == null || this.f_97732_.guiDef.show_inventory_title == null || this.f_97732_.guiDef.show_inventory_title;

        if (showTitle) {
            guiGraphics.m_280614_(this.f_96547_, this.f_96539_, this.f_97728_, this.f_97729_, 4210752, false);
        }

        if (showInvTitle) {
            guiGraphics.m_280614_(this.f_96547_, this.f_169604_, this.f_97730_, this.f_97731_, 4210752, false);
        }
    }

    @Override
    protected void m_7286_(GuiGraphics guiGraphics, float partialTick, int mouseX, int mouseY) {
        // Without a definition nothing is drawn here, not even a background.
        if (this.f_97732_.guiDef == null) return;

        // Reset the shader color before drawing the background
        RenderSystem.setShaderColor(1f, 1f, 1f, 1f);

        // Centers the GUI: a 176-wide GUI on a 480-wide screen starts at x 152.
        int x = (this.f_96543_ - this.f_97726_) / 2;
        int y = (this.f_96544_ - this.f_97727_) / 2;

        // 1. Draw the background first
        guiGraphics.m_280218_(this.f_97732_.guiDef.background, x, y, 0, 0, this.f_97726_, this.f_97727_);

        // A furnace's burning flame and cooking arrow, from the background's sprites as the game's furnace screen draws them
        GuiDefinition def = this.f_97732_.guiDef;
        if (def.isFurnaceMenu()) {
            GuiDefinition.FurnaceSettings furnace = def.furnace == null ? new GuiDefinition.FurnaceSettings() : def.furnace;
            int[] flame = furnace.safeFlamePos(), arrow = furnace.safeArrowPos();
            if (this.f_97732_.isLit()) {
                int k = this.f_97732_.litProgress();
                // The flame is drawn bottom-up from the background texture at u 176. A progress of
                // k shows rows 12-k to 12, so k 6 draws 7 rows starting at v 6.
                guiGraphics.m_280218_(def.background, x + flame[0], y + flame[1] + 12 - k, 176, 12 - k, 14, k + 1);
            }
            // The arrow is one pixel wider than burnProgress, from u 176, v 14, so at progress 0 a
            // one-pixel sliver is still drawn.
            guiGraphics.m_280218_(def.background, x + arrow[0], y + arrow[1], 176, 14, this.f_97732_.burnProgress() + 1, 16);
        }

        // 2. Buttons, at their resolved rectangles
        if (def.buttons != null) for (Map.Entry<String, GuiDefinition.CustomButton> entry : def.buttons.entrySet()) {
            GuiDefinition.CustomButton button = entry.getValue();
            // Hidden controls are skipped both here and in controlAt, so they can neither be seen
            // nor clicked.
            if (!GuiLayoutResolver.runtimeVisible(def, button)) continue;
            GuiLayoutResolver.Rect r = GuiLayoutResolver.resolve(def, button);
            int bx = x + r.x(), by = y + r.y();
            boolean hovered = mouseX >= bx && mouseX < bx + r.width() && mouseY >= by && mouseY < by + r.height();
            // Pressed wins over hover, and applies only to the button this screen is holding.
            CwsControlSkinRenderer.State state = entry.getKey().equals(heldButton) ? CwsControlSkinRenderer.State.PRESSED
                    : hovered ? CwsControlSkinRenderer.State.HOVER : CwsControlSkinRenderer.State.NORMAL;
            // When no skin is drawn, a plain rectangle is drawn instead, lighter under the mouse.
            if (!CwsControlSkinRenderer.renderButtonSkin(guiGraphics, button.appearance, state, false, bx, by, r.width(), r.height())) {
                guiGraphics.m_280509_(bx, by, bx + r.width(), by + r.height(), hovered ? 0xFF8B8B8B : 0xFF6F6F6F);
            }
            if (button.label != null && !Boolean.FALSE.equals(button.show_text)) {
                // The label is centered; for a button 20 pixels high its top sits at (20-8)/2 = 6.
                guiGraphics.m_280653_(this.f_96547_, Component.m_237113_(button.label), bx + r.width() / 2, by + (r.height() - 8) / 2, 0xFFFFFF);
            }
        }

        // 3. Sliders: a track and a knob at the current step
        if (def.sliders != null) for (Map.Entry<String, GuiDefinition.CustomSlider> entry : def.sliders.entrySet()) {
            GuiDefinition.CustomSlider slider = entry.getValue();
            if (!GuiLayoutResolver.runtimeVisible(def, slider)) continue;
            GuiLayoutResolver.Rect r = GuiLayoutResolver.resolve(def, slider);
            int sx = x + r.x(), sy = y + r.y();
            // Fraction of the way along the track: step 3 of 10 gives 0.3, and a slider with no
            // steps sits at 0.
            double f = slider.stepCount() <= 0 ? 0.0 : sliderStep(entry.getKey(), slider) / (double) slider.stepCount();
            guiGraphics.m_280509_(sx, sy, sx + r.width(), sy + r.height(), 0xFF3C3C3C);
            if (slider.vertical()) {
                // A vertical knob counts up from the bottom over the track's height minus the
                // 4-pixel knob; a height of 44 at 0.3 puts it at sy + round(0.7*40) = sy+28.
                int ky = sy + (int) Math.round((1.0 - f) * (r.height() - 4));
                guiGraphics.m_280509_(sx, ky, sx + r.width(), ky + 4, 0xFFC6C6C6);
            } else {
                // A track 104 wide at 0.3 puts the knob round(0.3*100) = 30 pixels from the left.
                int kx = sx + (int) Math.round(f * (r.width() - 4));
                guiGraphics.m_280509_(kx, sy, kx + 4, sy + r.height(), 0xFFC6C6C6);
            }
        }

        // 4. Render Entity
        if (this.f_97732_.guiDef.render_entity && this.f_97732_.guiDef.entity_settings != null
                && this.f_97732_.guiDef.entity_settings.position != null && this.f_97732_.guiDef.entity_settings.position.length >= 2) {
            LivingEntity entityToRender = getRenderEntity();

            if (entityToRender != null) {
                // Calculate actual screen position based on where the image was drawn
                int entX = x + this.f_97732_.guiDef.entity_settings.position[0];
                int entY = y + this.f_97732_.guiDef.entity_settings.position[1];

                int size = this.f_97732_.guiDef.entity_settings.size;
                // The rotation inputs are the cursor's offset from the entity's x and from 50
                // pixels above its y; without mouse_follow both are 0.
                float rotX = this.f_97732_.guiDef.entity_settings.mouse_follow ? (float)entX - mouseX : 0;
                float rotY = this.f_97732_.guiDef.entity_settings.mouse_follow ? entY - 50.0F - mouseY : 0;

                InventoryScreen.m_274545_(guiGraphics, entX, entY, size, rotX, rotY, entityToRender);
            }
        }
    }

    /** The id of the visible button or slider under the mouse, or null. */
    private String controlAt(Map<String, ?> controls, double mouseX, double mouseY) {
        GuiDefinition def = this.f_97732_.guiDef;
        if (def == null || controls == null) return null;
        for (Map.Entry<String, ?> entry : controls.entrySet()) {
            if (!GuiLayoutResolver.runtimeVisible(def, entry.getValue())) continue;
            GuiLayoutResolver.Rect r = GuiLayoutResolver.resolve(def, entry.getValue());
            // Subtracting f_97735_ and f_97736_ gives the coordinates the resolved rectangles use.
            // When controls overlap, the first in map order wins.
            double px = mouseX - this.f_97735_, py = mouseY - this.f_97736_;
            if (px >= r.x() && px < r.x() + r.width() && py >= r.y() && py < r.y() + r.height()) return entry.getKey();
        }
        return null;
    }

    private int sliderStep(String id, GuiDefinition.CustomSlider slider) {
        Integer step = sliderSteps.get(id);
        // With no step stored yet, the knob starts at initial_value, or at the slider's minimum
        // when that is null.
        return step != null ? step : slider.stepForValue(slider.initial_value != null ? slider.initial_value : slider.safeMin());
    }

    /** Moves the held slider's knob to the mouse; a live slider sends each new step. */
    private void dragSlider(double mouseX, double mouseY) {
        GuiDefinition.CustomSlider slider = this.f_97732_.guiDef.sliders.get(heldSlider);
        GuiLayoutResolver.Rect r = GuiLayoutResolver.resolve(this.f_97732_.guiDef, slider);
        // Math.max(1, ...) keeps a zero-size track from dividing by zero, and vertical tracks
        // count up from the bottom.
        double f = slider.vertical() ? 1.0 - (mouseY - this.f_97736_ - r.y()) / Math.max(1, r.height())
                : (mouseX - this.f_97735_ - r.x()) / Math.max(1, r.width());
        // The fraction is clamped to 0 to 1, then rounded to a step: 25 pixels into a 100-wide
        // track with 10 steps gives 2.5, which rounds to 3.
        int step = (int) Math.round(Math.max(0.0, Math.min(1.0, f)) * slider.stepCount());
        Integer old = sliderSteps.put(heldSlider, step);
        // A live slider sends only when the step actually changes, so dragging within one step
        // sends nothing.
        if (slider.liveUpdate() && (old == null || old != step)) sendSlider(heldSlider, step);
    }

    private void sendSlider(String id, int step) {
        PacketHandler.INSTANCE.sendToServer(new C2SCustomGuiSliderPacket(this.f_97732_.f_38840_, id, step));
    }

    private void sendButton(String id, int phase) {
        PacketHandler.INSTANCE.sendToServer(new C2SCustomGuiButtonPacket(this.f_97732_.f_38840_, id, (byte) phase));
    }

    /** A left click presses a button (phase 0), a right click is phase 3. */
    @Override
    public boolean m_6375_(double mouseX, double mouseY, int mouseButton) {
        GuiDefinition def = this.f_97732_.guiDef;
        String id = def == null ? null : controlAt(def.buttons, mouseX, mouseY);
        // A left click is phase 0 and starts tracking the button for hold ticks and release; a
        // right click is phase 3 and tracks nothing. Either click on a button is consumed and does
        // not reach the slots.
        if (id != null && (mouseButton == 0 || mouseButton == 1)) {
            sendButton(id, mouseButton == 0 ? 0 : 3);
            if (mouseButton == 0) heldButton = id;
            return true;
        }
        // Sliders respond only to the left button, and only when no button lies under the mouse.
        String slider = def == null || mouseButton != 0 ? null : controlAt(def.sliders, mouseX, mouseY);
        if (slider != null) {
            heldSlider = slider;
            dragSlider(mouseX, mouseY);
            return true;
        }
        return super.m_6375_(mouseX, mouseY, mouseButton);
    }

    /** Releasing the pressed button is phase 2. */
    @Override
    public boolean m_6348_(double mouseX, double mouseY, int mouseButton) {
        // The release is sent wherever the mouse is, because the button is tracked by id, not by
        // position.
        if (heldButton != null && mouseButton == 0) {
            sendButton(heldButton, 2);
            heldButton = null;
            return true;
        }
        // dragSlider already ran at the press, so a step is stored for the held slider by the time
        // it is released.
        if (heldSlider != null && mouseButton == 0) {
            // A release-mode slider sends its step only when let go.
            if (!this.f_97732_.guiDef.sliders.get(heldSlider).liveUpdate()) sendSlider(heldSlider, sliderSteps.get(heldSlider));
            heldSlider = null;
            return true;
        }
        return super.m_6348_(mouseX, mouseY, mouseButton);
    }

    @Override
    public boolean m_7979_(double mouseX, double mouseY, int mouseButton, double dragX, double dragY) {
        // While a slider is held every drag moves it, even outside its track, and the drag is not
        // passed on.
        if (heldSlider != null) {
            dragSlider(mouseX, mouseY);
            return true;
        }
        return super.m_7979_(mouseX, mouseY, mouseButton, dragX, dragY);
    }

    /** While a hold button is down, each tick is phase 1. */
    @Override
    protected void m_181908_() {
        super.m_181908_();
        // Buttons in other modes send nothing per tick. The server decides completion and repeats
        // from the tick numbers it receives.
        GuiDefinition.CustomButton held = heldButton == null || this.f_97732_.guiDef == null ? null : this.f_97732_.guiDef.buttons.get(heldButton);
        if (held != null && "hold".equals(held.normalizedMode())) sendButton(heldButton, 1);
    }
}
