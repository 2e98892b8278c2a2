/*
 * Shows a fabricator block's recipe browser: a scrollable list of recipes grouped by category, a
 * detail panel for the chosen recipe, energy and progress bars, and a print button. m_7856_ loads
 * and groups the recipes. The mouse handlers move scroll targets and change the selection. m_7286_
 * eases the scroll offsets, draws everything and decides canCraftSelected, which the next click
 * reads before sending a FabricatorStartPrintPacket to the server. Stacks hovered while drawing
 * feed a tooltip and a fading, rotating 3D preview drawn last, while scores and advancements are
 * read from two static maps that other code fills.
 */
package net.jalsanex.corewithstuff.client.gui;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeManager;
import net.jalsanex.corewithstuff.entity.HologramDummyEntity;
import net.jalsanex.corewithstuff.network.FabricatorStartPrintPacket;
import net.jalsanex.corewithstuff.network.PacketHandler;
import net.jalsanex.corewithstuff.recipe.FabricatorRecipe;
import net.jalsanex.corewithstuff.registry.ModEntities;
import net.jalsanex.corewithstuff.screen.FabricatorMenu;

/**
 * Client screen over a FabricatorMenu. Per-screen state lives in instance fields that each method
 * rebuilds or resets, while the score and advancement caches are static and shared by every
 * instance.
 */
public class FabricatorScreen extends AbstractContainerScreen<FabricatorMenu> {

    // Client-side caches for synced data
    public static Map<String, Integer> cachedScores = new HashMap<>();
    public static Map<ResourceLocation, Boolean> cachedAdvancements = new HashMap<>();

    /**
     * Every fabricator recipe returned by the recipe manager. Its size plus the category count
     * gives the number of list rows, since each category adds one header row.
     */
    private List<FabricatorRecipe> allRecipes = new ArrayList<>();
    /**
     * Recipes grouped by category. The drawing loop and the click handler walk this same map, so a
     * row index means the same entry in both.
     */
    private Map<String, List<FabricatorRecipe>> categorizedRecipes = new HashMap<>();

    /**
     * Recipe shown in the detail panel, or null when none is chosen; compared by identity against
     * list entries.
     */
    private FabricatorRecipe selectedRecipe = null;
    
    /**
     * Mouse handling moves only the target values, and each drawing pass eases the current values
     * toward them. Drawing and click hit testing both use the current values.
     */
    private float targetScrollOffset = 0;
    private float currentScrollOffset = 0;
    private float targetDetailScrollOffset = 0;
    private float currentDetailScrollOffset = 0;

    /**
     * Dummy that wears a hovered armor item in the preview. It stays null if no world existed when
     * m_7856_ ran, and armor then falls back to the item preview.
     */
    private HologramDummyEntity dummyHologram;

    /**
     * The stack under the cursor this frame, which is reset every frame, versus the stack the
     * preview shows, which is kept while the preview fades out.
     */
    private ItemStack currentHoveredItem = ItemStack.f_41583_;
    private ItemStack lastHoveredItem = ItemStack.f_41583_;
    /**
     * Custom tooltip lines set when hovering stacks in the detail panel; when null, the default
     * tooltip path is used.
     */
    private List<Component> currentCustomTooltip = null;
    /**
     * Recomputed on each drawing pass while a recipe is selected: set true, then cleared by any
     * failed energy, item, advancement or score check. The click handler reads the value left by
     * the last drawn frame.
     */
    private boolean canCraftSelected = false;
    /**
     * Preview opacity from 0 to 1. It rises while something is hovered, falls otherwise, and
     * restarts at 0 when the hovered stack changes.
     */
    private float tooltipFade = 0f;
    private float buttonPulse = 0f;
    
    // Layout Constants
    private final int listX = 10, listY = 10, listWidth = 100, listHeight = 130, itemHeight = 24;

    // Aesthetic Palette
    private static final int COLOR_BG_OUTER = 0xFF0D0E12;
    private static final int COLOR_BG_INNER = 0xFF15171D;
    private static final int COLOR_PANEL = 0xFF1C1E26;
    private static final int COLOR_BORDER = 0xFF2A2D39;
    private static final int COLOR_ACCENT_CYAN = 0xFF00FFFF;
    private static final int COLOR_ACCENT_PURPLE = 0xFFB000FF;
    private static final int COLOR_ERROR_RED = 0xFFFF4444;
    private static final int COLOR_SUCCESS_GREEN = 0xFF44FF44;

    public FabricatorScreen(FabricatorMenu pMenu, Inventory pPlayerInventory, Component pTitle) {
        super(pMenu, pPlayerInventory, pTitle);
        // Panel extent. Every method centers the panel by subtracting these from the screen extent
        // and halving, e.g. on a 480-wide screen x = (480 - 288) / 2 = 96.
        this.f_97726_ = 288;
        this.f_97727_ = 240;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        // Recipes are reloaded and regrouped each time this runs, so the list follows the recipe
        // manager's current content.
        loadRecipes();
        // The dummy is built at most once per screen instance and only when a client world exists,
        // because the entity needs a level.
        if (this.f_96541_ != null && this.f_96541_.f_91073_ != null && dummyHologram == null) {
            EntityType<? extends ArmorStand> hologramType = ModEntities.HOLOGRAM_DUMMY.get();
            dummyHologram = new HologramDummyEntity(hologramType, this.f_96541_.f_91073_);
        }
    }

    private void loadRecipes() {
        // Reads straight from the client world's recipe manager.
        RecipeManager manager = Minecraft.m_91087_().f_91073_.m_7465_();
        allRecipes = manager.m_44013_(FabricatorRecipe.Type.INSTANCE);
        // Clearing first stops a second run from duplicating entries in the grouped lists.
        categorizedRecipes.clear();
        for (FabricatorRecipe recipe : allRecipes) {
            // Recipes keep their relative order within a category, while category order is
            // whatever the hash map iterates.
            categorizedRecipes.computeIfAbsent(recipe.getCategory(), k -> new ArrayList<>()).add(recipe);
        }
    }

    /**
     * Returns how far the detail panel may scroll, mirroring the vertical steps of the detail
     * drawing code in m_7286_.
     */
    private int getMaxDetailScroll() {
        if (selectedRecipe == null) return 0;
        
        // 98 is the fixed part of the detail content: 18 for the outputs header, 26 for the output
        // row, 16 for the cost line, 12 for the items header and 26 for the item row.
        int totalContentHeight = 98; 
        if (!selectedRecipe.getRequiredAdvancements().isEmpty()) {
            totalContentHeight += 12 + (selectedRecipe.getRequiredAdvancements().size() * 12);
        }
        if (!selectedRecipe.getRequiredScores().isEmpty()) {
            totalContentHeight += 12 + (selectedRecipe.getRequiredScores().size() * 12);
        }
        // Bottom padding. Example: one advancement and two scores give 98 + 24 + 36 + 10 = 168, so
        // the limit is 168 - 105 = 63.
        totalContentHeight += 10;
        
        // Matches the detail clip region, which runs from y+10 to y+115.
        int visibleWindowHeight = 105; 
        return Math.max(0, totalContentHeight - visibleWindowHeight);
    }

    // --- Data Polling Methods ---
    
    private int countPlayerItems(ItemStack required) {
        // With no client or player there is nothing to count, so every item requirement shows as
        // missing.
        if (this.f_96541_ == null || this.f_96541_.f_91074_ == null) return 0;
        int count = 0;
        // Sums the counts of all matching stacks, so stacks of 64 and 10 count as 74 against a
        // requirement.
        for (ItemStack stack : this.f_96541_.f_91074_.m_150109_().f_35974_) {
            if (ItemStack.m_150942_(stack, required)) { // Compares Item and Tags
                count += stack.m_41613_();
            }
        }
        return count;
    }

    /**
     * Objectives absent from the cache read as 0, so a requirement with a minimum of 0 or less
     * still passes.
     */
    private int getPlayerScore(String objectiveName) {
        // Looks up the score from the synced cache
        return cachedScores.getOrDefault(objectiveName, 0);
    }

    /**
     * Advancements absent from the cache count as not earned.
     */
    private boolean clientHasAdvancement(ResourceLocation advId) {
        // Looks up the boolean state from the synced cache
        return cachedAdvancements.getOrDefault(advId, false);
    }

    /**
     * The region under the cursor decides which scroll target moves, by 30 pixels per unit of
     * delta and clamped to its range. The event is reported as handled in every case.
     */
    @Override
    public boolean m_6050_(double pMouseX, double pMouseY, double pDelta) {
        int x = (this.f_96543_ - this.f_97726_) / 2;
        int y = (this.f_96544_ - this.f_97727_) / 2;

        if (pMouseX >= x + listX && pMouseX <= x + listX + listWidth && pMouseY >= y + listY && pMouseY <= y + listY + listHeight) {
            // Each category header and each recipe takes one 24 px row. Example: 3 categories and
            // 10 recipes give 13 * 24 - 130 = 182.
            int maxScroll = Math.max(0, (allRecipes.size() + categorizedRecipes.size()) * itemHeight - listHeight);
            targetScrollOffset = (float) (targetScrollOffset - pDelta * 30);
            targetScrollOffset = Mth.m_14036_(targetScrollOffset, 0, maxScroll);
        }
        else if (pMouseX >= x + 115 && pMouseX <= x + 275 && pMouseY >= y + 10 && pMouseY <= y + 140) {
            // The detail region is x+115..x+275 by y+10..y+140, and its limit comes from
            // getMaxDetailScroll.
            targetDetailScrollOffset = (float) (targetDetailScrollOffset - pDelta * 30);
            targetDetailScrollOffset = Mth.m_14036_(targetDetailScrollOffset, 0, getMaxDetailScroll());
        }
        return true;
    }

    /**
     * Tests the print button area first, then the recipe list; every other click goes to the
     * parent.
     */
    @Override
    public boolean m_6375_(double pMouseX, double pMouseY, int pButton) {
        int x = (this.f_96543_ - this.f_97726_) / 2;
        int y = (this.f_96544_ - this.f_97727_) / 2;

        // The button area only responds to the left button while a recipe is selected, the same
        // condition under which the button is drawn.
        if (pButton == 0 && selectedRecipe != null) {
            if (pMouseX >= x + 208 && pMouseX <= x + 268 && pMouseY >= y + 118 && pMouseY <= y + 138) {
                // canCraftSelected comes from the last drawing pass. A blocked press only plays a
                // lower-pitched sound and sends nothing.
                if (canCraftSelected) {
                    Minecraft.m_91087_().m_91106_().m_120367_(SimpleSoundInstance.m_263171_(SoundEvents.f_12490_, 1.0F));
                    // The server receives the block position and the recipe id; this client-side
                    // check only gates sending.
                    PacketHandler.INSTANCE.sendToServer(new FabricatorStartPrintPacket(this.f_97732_.blockEntity.m_58899_(), selectedRecipe.m_6423_()));
                } else {
                    Minecraft.m_91087_().m_91106_().m_120367_(SimpleSoundInstance.m_263171_(SoundEvents.f_12490_, 0.6F));
                }
                return true;
            }
        }

        if (pMouseX >= x + listX && pMouseX <= x + listX + listWidth && pMouseY >= y + listY && pMouseY <= y + listY + listHeight) {
            // Converts the click into content space with the current, eased offset so it lines up
            // with the drawn rows. Example: a click 30 px below the list top with offset 10 gives
            // 40 / 24 = row 1, the first recipe under the first header.
            double clickY = pMouseY - (y + listY) + currentScrollOffset;
            int clickedIndex = (int) (clickY / itemHeight);
            
            int currentIndex = 0;
            for (Map.Entry<String, List<FabricatorRecipe>> entry : categorizedRecipes.entrySet()) {
                // A click on a category header is consumed without changing the selection.
                if (currentIndex == clickedIndex) return true; 
                currentIndex++;
                
                for (FabricatorRecipe recipe : entry.getValue()) {
                    if (currentIndex == clickedIndex) {
                        // Clicking the selected recipe again deselects it, and any selection
                        // change resets the detail scroll target.
                        selectedRecipe = (selectedRecipe == recipe) ? null : recipe;
                        targetDetailScrollOffset = 0;
                        Minecraft.m_91087_().m_91106_().m_120367_(SimpleSoundInstance.m_263171_(SoundEvents.f_12490_, 1.2F));
                        return true;
                    }
                    currentIndex++;
                }
            }
        }
        // Clicks below the last row also fall through to the parent.
        return super.m_6375_(pMouseX, pMouseY, pButton);
    }

    /**
     * Text that fits is drawn as is, while wider text is clipped to maxWidth and slid left over
     * time.
     */
    private void drawMarqueeText(GuiGraphics gfx, String text, int x, int y, int maxWidth, int color) {
        int textWidth = this.f_96547_.m_92895_(text);
        if (textWidth <= maxWidth) {
            gfx.m_280056_(f_96547_, text, x, y, color, false);
        } else {
            int overflow = textWidth - maxWidth;
            // Advances 1 px every 40 ms over a cycle of overflow + 40 steps, and the clamp below
            // holds the end position for the rest of the cycle. Example: 20 px of overflow gives a
            // 60-step cycle of 20 sliding steps, then a hold at offset 20 until the jump back to
            // 0.
            int offset = (int) ((System.currentTimeMillis() / 40) % (overflow + 40));
            if (offset > overflow) offset = overflow;
            
            // The clip area is maxWidth wide and one font line tall, and it is ended right after
            // the text is drawn.
            gfx.m_280588_(x, y, x + maxWidth, y + f_96547_.f_92710_);
            gfx.m_280056_(f_96547_, text, x - offset, y, color, false);
            gfx.m_280618_();
        }
    }

    /**
     * Left empty, so no text is drawn through this override; all text comes from m_7286_.
     */
    @Override
    protected void m_280003_(GuiGraphics pGuiGraphics, int pMouseX, int pMouseY) {}

    /**
     * Eases scroll, draws the frame, slots, list, bars and detail panel, and as a side effect sets
     * the hover state and canCraftSelected for this frame.
     */
    @Override
    protected void m_7286_(GuiGraphics pGuiGraphics, float pPartialTick, int pMouseX, int pMouseY) {
        int x = (this.f_96543_ - this.f_97726_) / 2;
        int y = (this.f_96544_ - this.f_97727_) / 2;
        // Each frame moves the current offsets a quarter of the remaining distance toward the
        // targets, scaled by this client value.
        float lerpFactor = 0.25f * Minecraft.m_91087_().m_91297_(); 
        currentScrollOffset = Mth.m_14179_(lerpFactor, currentScrollOffset, targetScrollOffset);
        currentDetailScrollOffset = Mth.m_14179_(lerpFactor, currentDetailScrollOffset, targetDetailScrollOffset);

        // --- Draw Base Structure ---
        pGuiGraphics.m_280509_(x, y, x + this.f_97726_, y + this.f_97727_, COLOR_BG_OUTER);
        pGuiGraphics.m_280509_(x + 1, y + 1, x + this.f_97726_ - 1, y + this.f_97727_ - 1, COLOR_BORDER);
        pGuiGraphics.m_280024_(x + 2, y + 2, x + this.f_97726_ - 2, y + this.f_97727_ - 2, COLOR_BG_INNER, COLOR_BG_OUTER);

        // --- Draw Slot Backgrounds & Outlines ---
        for (Slot slot : this.f_97732_.f_38839_) {
            pGuiGraphics.m_280509_(x + slot.f_40220_ - 1, y + slot.f_40221_ - 1, x + slot.f_40220_ + 17, y + slot.f_40221_ + 17, 0xFF050508);
            pGuiGraphics.m_280509_(x + slot.f_40220_, y + slot.f_40221_, x + slot.f_40220_ + 16, y + slot.f_40221_ + 16, 0xFF0E1015);
        }
        
        // --- Recipe List Panel ---
        pGuiGraphics.m_280509_(x + listX - 1, y + listY - 1, x + listX + listWidth + 1, y + listY + listHeight + 1, COLOR_BORDER);
        pGuiGraphics.m_280509_(x + listX, y + listY, x + listX + listWidth, y + listY + listHeight, COLOR_PANEL);

        // Same limit as the wheel handler. The bar shrinks by 2 px per full row of overflow but
        // never below 10; e.g. a limit of 182 gives 182 / 24 = 7, so 130 - 14 = 116 px of bar
        // travelling over the remaining 14 px.
        int maxListScroll = Math.max(0, (allRecipes.size() + categorizedRecipes.size()) * itemHeight - listHeight);
        if (maxListScroll > 0) {
            float scrollRatio = currentScrollOffset / maxListScroll;
            int barHeight = Math.max(10, listHeight - (maxListScroll / itemHeight) * 2);
            int barY = y + listY + (int)(scrollRatio * (listHeight - barHeight));
            pGuiGraphics.m_280509_(x + listX + listWidth - 2, barY, x + listX + listWidth, barY + barHeight, COLOR_ACCENT_CYAN);
        }

        // --- Detail View Panel ---
        pGuiGraphics.m_280509_(x + 114, y + 9, x + 276, y + 141, COLOR_BORDER);
        pGuiGraphics.m_280509_(x + 115, y + 10, x + 275, y + 140, COLOR_PANEL);

        // --- Energy Bar ---
        int energyScale = this.f_97732_.getEnergyScaled();
        pGuiGraphics.m_280509_(x + 278, y + 10, x + 284, y + 70, 0xFF1A0022);
        // The bar is 60 px tall and filled from y+10+(60 - scale) down to y+70, so a scale of 60
        // fills it and 0 leaves it empty; the 2 px white line marks the top of the fill.
        pGuiGraphics.m_280024_(x + 278, y + 10 + (60 - energyScale), x + 284, y + 70, COLOR_ACCENT_PURPLE, 0xFF6500FF);
        pGuiGraphics.m_280509_(x + 278, y + 10 + (60 - energyScale), x + 284, y + 10 + (60 - energyScale) + 2, 0xFFFFFFFF);

        // --- Progress Bar ---
        int progressWidth = 80;
        // Width is progress over maxProgress times 80, guarded so a zero maxProgress draws
        // nothing. Example: 30 of 120 gives 20 px.
        int progressPx = (this.f_97732_.blockEntity.maxProgress > 0 && this.f_97732_.blockEntity.progress > 0)
                ? (int)(((float)this.f_97732_.blockEntity.progress / this.f_97732_.blockEntity.maxProgress) * progressWidth)
                : 0;
        pGuiGraphics.m_280509_(x + 120, y + 124, x + 120 + progressWidth, y + 130, 0xFF051515);
        
        if (progressPx > 0) {
            pGuiGraphics.m_280024_(x + 120, y + 124, x + 120 + progressPx, y + 130, COLOR_ACCENT_CYAN, 0xFF0099FF);
            // The white tip never starts left of the bar, so progress under 2 px stays inside it.
            pGuiGraphics.m_280509_(Math.max(x + 120, x + 120 + progressPx - 2), y + 124, x + 120 + progressPx, y + 130, 0xFFFFFFFF);
        }

        // --- Draw Recipes List Contents (Clipped) ---
        pGuiGraphics.m_280588_(x + listX, y + listY, x + listX + listWidth - 2, y + listY + listHeight);
        // Rows start at the list top minus the eased offset. The header-then-recipes order is the
        // same as in the click handler, so indices agree.
        int currentY = y + listY - (int) currentScrollOffset;
        for (Map.Entry<String, List<FabricatorRecipe>> entry : categorizedRecipes.entrySet()) {
            pGuiGraphics.m_280024_(x + listX, currentY, x + listX + listWidth, currentY + itemHeight, COLOR_BORDER, COLOR_PANEL);
            drawMarqueeText(pGuiGraphics, Component.m_237115_(entry.getKey()).getString(), x + listX + 6, currentY + 8, listWidth - 12, COLOR_ACCENT_PURPLE);
            currentY += itemHeight;

            for (FabricatorRecipe recipe : entry.getValue()) {
                boolean isSelected = selectedRecipe == recipe;
                // This test covers only the row bounds, so the highlight below also checks the
                // list bounds, ignoring rows scrolled out of view.
                boolean isHovered = pMouseX >= x + listX && pMouseX <= x + listX + listWidth - 2 && pMouseY >= currentY && pMouseY <= currentY + itemHeight;

                if (isSelected) {
                    pGuiGraphics.m_280509_(x + listX, currentY, x + listX + 2, currentY + itemHeight, COLOR_ACCENT_CYAN);
                    pGuiGraphics.m_280024_(x + listX + 2, currentY, x + listX + listWidth, currentY + itemHeight, 0x5500FFFF, 0x0000FFFF);
                } else if (isHovered && pMouseY >= y + listY && pMouseY <= y + listY + listHeight) {
                    pGuiGraphics.m_280509_(x + listX, currentY, x + listX + listWidth, currentY + itemHeight, 0xFF232630);
                }

                if (!recipe.getResultItems().isEmpty()) {
                    ItemStack outStack = recipe.getResultItems().get(0);
                    pGuiGraphics.m_280480_(outStack, x + listX + 4, currentY + 4);
                    drawMarqueeText(pGuiGraphics, recipe.getDisplayName(), x + listX + 24, currentY + 8, listWidth - 28, isSelected ? 0xFFFFFFFF : 0xFFAAAAAA);
                    
                    // Only the 20 px icon column reports the output as hovered. Recipes without
                    // results get neither an icon nor a name.
                    if (isHovered && pMouseX <= x + listX + 20) currentHoveredItem = outStack;
                }
                currentY += itemHeight;
            }
        }
        pGuiGraphics.m_280618_();

        // --- Draw Detail Panel Contents (Clipped) ---
        if (selectedRecipe != null) {
            // Starts as craftable, and each failed requirement below clears it.
            canCraftSelected = true;
            // The clip stops at y+115, above the progress bar and button row.
            pGuiGraphics.m_280588_(x + 115, y + 10, x + 275, y + 115);
            
            int detailX = x + 120;
            // Content starts 5 px under the panel top and moves up by the eased detail offset.
            int detailY = y + 15 - (int) currentDetailScrollOffset;

            // Outputs
            String outputText = "Outputs";
            pGuiGraphics.m_280056_(this.f_96547_, outputText, detailX, detailY, COLOR_ACCENT_CYAN, false);
            detailY += 18;
            int outX = detailX;
            for (ItemStack outStack : selectedRecipe.getResultItems()) {
                pGuiGraphics.m_280509_(outX - 2, detailY - 2, outX + 18, detailY + 18, 0xFF0A0B10);
                pGuiGraphics.m_280637_(outX - 2, detailY - 2, 20, 20, 0xFF333845);
                pGuiGraphics.m_280480_(outStack, outX, detailY);
                pGuiGraphics.m_280370_(this.f_96547_, outStack, outX, detailY);
                // Hovering an output builds its tooltip from the standard item tooltip lines.
                if (pMouseX >= outX && pMouseX <= outX + 16 && pMouseY >= detailY && pMouseY <= detailY + 16) {
                    currentHoveredItem = outStack;
                    currentCustomTooltip = new ArrayList<>(Screen.m_280152_(this.f_96541_, outStack));
                }
                outX += 22;
            }
            detailY += 26;

            // Costs
            boolean enoughEnergy = this.f_97732_.getEnergyStored() >= selectedRecipe.getEnergyCost();
            // Stored energy from the menu is compared against the recipe's cost.
            if (!enoughEnergy) canCraftSelected = false;

            pGuiGraphics.m_280056_(this.f_96547_, "Cost", detailX, detailY, 0xFFAAAAAA, false);
            pGuiGraphics.m_280056_(this.f_96547_, selectedRecipe.getEnergyCost() + " FE", detailX + 30, detailY, enoughEnergy ? COLOR_ACCENT_CYAN : COLOR_ERROR_RED, false);
            pGuiGraphics.m_280056_(this.f_96547_, "Time", detailX + 85, detailY, 0xFFAAAAAA, false);
            pGuiGraphics.m_280056_(this.f_96547_, selectedRecipe.getPrintTime() + "t", detailX + 115, detailY, COLOR_ACCENT_CYAN, false);
            detailY += 16;

            // Required Items
            pGuiGraphics.m_280056_(this.f_96547_, "Required Items", detailX, detailY, COLOR_ACCENT_CYAN, false);
            detailY += 12;
            int reqX = detailX;
            for (ItemStack req : selectedRecipe.getRequiredItems()) {
                // Counts come from the player inventory, not from the machine's slots.
                int pCount = countPlayerItems(req);
                boolean hasEnough = pCount >= req.m_41613_();
                if (!hasEnough) canCraftSelected = false;
                
                pGuiGraphics.m_280509_(reqX - 2, detailY - 2, reqX + 18, detailY + 18, 0xFF0A0B10);
                pGuiGraphics.m_280637_(reqX - 2, detailY - 2, 20, 20, hasEnough ? 0xFF333845 : COLOR_ERROR_RED);
                pGuiGraphics.m_280480_(req, reqX, detailY);
                pGuiGraphics.m_280370_(this.f_96547_, req, reqX, detailY);
                
                // Hovering a required item replaces the tooltip with its name, the required count,
                // the owned count and, when short, the gap. Example: 5 required and 3 owned shows
                // Missing: 2.
                if (pMouseX >= reqX && pMouseX <= reqX + 16 && pMouseY >= detailY && pMouseY <= detailY + 16) {
                    currentHoveredItem = req;
                    currentCustomTooltip = new ArrayList<>();
                    currentCustomTooltip.add(req.m_41786_());
                    currentCustomTooltip.add(Component.m_237113_("§7Required: §f" + req.m_41613_()));
                    currentCustomTooltip.add(Component.m_237113_("§7Have: " + (hasEnough ? "§a" : "§c") + pCount));
                    if (!hasEnough) currentCustomTooltip.add(Component.m_237113_("§cMissing: " + (req.m_41613_() - pCount)));
                }
                reqX += 22;
            }
            detailY += 26;
            
            // Advancements
            if (!selectedRecipe.getRequiredAdvancements().isEmpty()) {
                pGuiGraphics.m_280056_(this.f_96547_, "Advancements", detailX, detailY, COLOR_ACCENT_CYAN, false);
                detailY += 12;
                for (ResourceLocation adv : selectedRecipe.getRequiredAdvancements()) {
                    // Read from the static cache, so the result is only as current as the last
                    // sync.
                    boolean hasAdv = clientHasAdvancement(adv);
                    if (!hasAdv) canCraftSelected = false;
                    int color = hasAdv ? 0xFFFFFFFF : COLOR_ERROR_RED;
                    String prefix = hasAdv ? "⬢ " : "⬡ ";
                    drawMarqueeText(pGuiGraphics, prefix + adv.m_135815_(), detailX, detailY, 150, color);
                    detailY += 12;
                }
            }

            // Scores
            if (!selectedRecipe.getRequiredScores().isEmpty()) {
                pGuiGraphics.m_280056_(this.f_96547_, "Scores", detailX, detailY, COLOR_ACCENT_CYAN, false);
                detailY += 12;
                for (FabricatorRecipe.ScoreRequirement score : selectedRecipe.getRequiredScores()) {
                    int pScore = getPlayerScore(score.objective());
                    // Passes when the cached score is at least the minimum, and it is shown as
                    // owned / minimum.
                    boolean hasScore = pScore >= score.minScore();
                    if (!hasScore) canCraftSelected = false;
                    int color = hasScore ? COLOR_SUCCESS_GREEN : COLOR_ERROR_RED;
                    String prefix = hasScore ? "⬢ " : "⬡ ";
                    String text = prefix + score.objective() + " [" + pScore + " / " + score.minScore() + "]";
                    drawMarqueeText(pGuiGraphics, text, detailX, detailY, 150, color);
                    detailY += 12;
                }
            }
            
            pGuiGraphics.m_280618_(); // Disable Clip

            // Draw detail panel scrollbar if needed
            int maxDetScroll = getMaxDetailScroll();
            if (maxDetScroll > 0) {
                float detScrollRatio = currentDetailScrollOffset / maxDetScroll;
                int dBarHeight = Math.max(10, 105 - (maxDetScroll / 12) * 2);
                int dBarY = y + 10 + (int)(detScrollRatio * (105 - dBarHeight));
                pGuiGraphics.m_280509_(x + 273, dBarY, x + 275, dBarY + dBarHeight, COLOR_ACCENT_CYAN);
            }

            // --- Draw Crafting Button (Bottom Right) ---
            int btnX = x + 208;
            int btnY = y + 116;
            int btnW = 60;
            int btnH = 20;
            boolean isBtnHovered = pMouseX >= btnX && pMouseX <= btnX + btnW && pMouseY >= btnY && pMouseY <= btnY + btnH;

            if (canCraftSelected) {
                buttonPulse = isBtnHovered ? Math.min(1.0f, buttonPulse + 0.1f) : Math.max(0.0f, buttonPulse - 0.1f);
                // Alpha swings between 20 and 100 along a sine wave, one cycle about every 0.94 s
                // (2π × 150 ms).
                int pulseAlpha = (int)(Math.sin(System.currentTimeMillis() / 150.0) * 40 + 60);
                
                if (isBtnHovered) {
                    pGuiGraphics.m_280509_(btnX - 1, btnY - 1, btnX + btnW + 1, btnY + btnH + 1, (pulseAlpha << 24) | COLOR_ACCENT_CYAN);
                }

                pGuiGraphics.m_280509_(btnX, btnY, btnX + btnW, btnY + btnH, COLOR_BORDER);
                pGuiGraphics.m_280024_(btnX + 1, btnY + 1, btnX + btnW - 1, btnY + btnH - 1, isBtnHovered ? 0xFF2A3D4D : 0xFF141A22, isBtnHovered ? 0xFF1A2A3A : 0xFF0D1218);
                pGuiGraphics.m_280637_(btnX, btnY, btnW, btnH, isBtnHovered ? COLOR_ACCENT_CYAN : 0xFF384A5C);
                
                Component printText = Component.m_237113_("PRINT");
                int printTextW = this.f_96547_.m_92852_(printText);
                // Centered horizontally by text width and vertically assuming an 8 px text height.
                pGuiGraphics.m_280614_(this.f_96547_, printText, btnX + (btnW - printTextW) / 2, btnY + (btnH - 8) / 2, isBtnHovered ? 0xFFFFFFFF : COLOR_ACCENT_CYAN, true);
            } else {
                pGuiGraphics.m_280509_(btnX, btnY, btnX + btnW, btnY + btnH, COLOR_BORDER);
                pGuiGraphics.m_280024_(btnX + 1, btnY + 1, btnX + btnW - 1, btnY + btnH - 1, 0xFF121212, 0xFF080808);
                pGuiGraphics.m_280637_(btnX, btnY, btnW, btnH, 0xFF4A2222);
                Component printText = Component.m_237113_("LOCKED");
                int printTextW = this.f_96547_.m_92852_(printText);
                pGuiGraphics.m_280614_(this.f_96547_, printText, btnX + (btnW - printTextW) / 2, btnY + (btnH - 8) / 2, 0xFF773333, false);
            }
        }
    }

    /**
     * Clears the hover state, runs the parent call, then draws the energy and progress hover
     * texts, the tooltip, the fade update and the preview. This order puts the preview over
     * everything drawn before it.
     */
    @Override
    public void m_88315_(GuiGraphics pGuiGraphics, int pMouseX, int pMouseY, float pPartialTick) {
        // Cleared before the parent call so that only stacks hovered during this frame's drawing
        // count.
        currentHoveredItem = ItemStack.f_41583_;
        currentCustomTooltip = null;
        this.m_280273_(pGuiGraphics); 
        super.m_88315_(pGuiGraphics, pMouseX, pMouseY, pPartialTick);

        int x = (this.f_96543_ - this.f_97726_) / 2;
        int y = (this.f_96544_ - this.f_97727_) / 2;

        // Energy hover over the 6 x 60 bar, with thousands separators, e.g. 12,000 / 50,000 FE.
        if (pMouseX >= x + 278 && pMouseX <= x + 284 && pMouseY >= y + 10 && pMouseY <= y + 70) {
            pGuiGraphics.m_280557_(this.f_96547_, Component.m_237113_(String.format("%,d / %,d FE", this.f_97732_.getEnergyStored(), this.f_97732_.getMaxEnergyStored())), pMouseX, pMouseY);
        }

        if (pMouseX >= x + 120 && pMouseX <= x + 200 && pMouseY >= y + 124 && pMouseY <= y + 130) {
            if (this.f_97732_.blockEntity.isPrinting) {
                // Remaining ticks divided by 20 give seconds. Example: 75,000 ticks left is 3,750
                // s, shown as 1h 2m 30s left.
                int totalSecs = java.lang.Math.max(0, this.f_97732_.blockEntity.maxProgress - this.f_97732_.blockEntity.progress) / 20;
                String timeStr;
                if (totalSecs >= 3600) {
                    timeStr = String.format("%dh %dm %ds left", totalSecs / 3600, (totalSecs % 3600) / 60, totalSecs % 60);
                } else if (totalSecs >= 60) {
                    timeStr = String.format("%dm %ds left", totalSecs / 60, totalSecs % 60);
                } else {
                    timeStr = String.format("%ds left", totalSecs);
                }
                pGuiGraphics.m_280557_(this.f_96547_, Component.m_237113_(timeStr), pMouseX, pMouseY);
            } else {
                pGuiGraphics.m_280557_(this.f_96547_, Component.m_237113_("System Idle"), pMouseX, pMouseY);
            }
        }

        // A custom tooltip replaces the default one, so the two never show together.
        if (currentCustomTooltip != null) {
            pGuiGraphics.m_280666_(this.f_96547_, currentCustomTooltip, pMouseX, pMouseY);
        } else {
            m_280072_(pGuiGraphics, pMouseX, pMouseY);
        }

        // A hovered slot holding an item overrides any stack found while drawing.
        if (this.f_97734_ != null && this.f_97734_.m_6657_()) currentHoveredItem = this.f_97734_.m_7993_();

        float delta = Minecraft.m_91087_().m_91297_();
        if (!currentHoveredItem.m_41619_()) {
            // A different stack restarts the fade at 0 so the preview grows in again for the new
            // item.
            if (!ItemStack.m_150942_(currentHoveredItem, lastHoveredItem)) {
                lastHoveredItem = currentHoveredItem;
                tooltipFade = 0f;
            }
            // Grows by 0.15 per unit of the client frame value, reaching full after about 7 units.
            tooltipFade = Math.min(1.0f, tooltipFade + (delta * 0.15f));
        } else {
            // Fading out keeps lastHoveredItem, so the preview shrinks away with the old item.
            tooltipFade = Math.max(0.0f, tooltipFade - (delta * 0.15f));
        }
        drawAdvancedHoverPreview(pGuiGraphics, pMouseX, pMouseY);
    }

    private void drawAdvancedHoverPreview(GuiGraphics gfx, int mouseX, int mouseY) {
        // Nothing is drawn once the preview has nearly faded out or if no stack was ever hovered.
        if (tooltipFade <= 0.01f || lastHoveredItem.m_41619_()) return;

        int boxWidth = 74;
        int boxHeight = 94;
        // The box sits 12 px left of the cursor and is centered on it vertically. If that passes
        // the left edge it moves 18 px right of the cursor, and it is kept inside the screen
        // height with a 5 px margin.
        int x = mouseX - boxWidth - 12; 
        int y = mouseY - (boxHeight / 2);

        if (x < 0) x = mouseX + 18;
        if (y < 0) y = 5;
        if (y + boxHeight > this.f_96544_) y = this.f_96544_ - boxHeight - 5;

        PoseStack pose = gfx.m_280168_();
        pose.m_85836_();
        // The 400 depth offset places the preview in front of what was drawn earlier.
        pose.m_252880_(0, 0, 400); 
        RenderSystem.enableBlend();
        
        // Fade maps into the alpha byte, e.g. 0.5 gives 127, an alpha of 0x7F on the fill colors.
        // The top strip uses half that alpha.
        int alpha = (int) (tooltipFade * 255);
        int alphaHex = alpha << 24;
        
        gfx.m_280024_(x, y, x + boxWidth, y + boxHeight, 0x050608 | alphaHex, 0x1A1C23 | alphaHex);
        gfx.m_280637_(x, y, boxWidth, boxHeight, COLOR_ACCENT_CYAN | alphaHex);
        
        gfx.m_280509_(x + 1, y + 1, x + boxWidth - 1, y + 3, 0x00FFFF | ((alpha / 2) << 24)); 
        
        // One full turn every 4 seconds; e.g. 1,000 ms into the cycle gives 90 degrees.
        float rotation = (System.currentTimeMillis() % 4000) / 4000.0f * 360f;
        pose.m_85836_();
        pose.m_252880_(x + boxWidth / 2f, y + boxHeight - 20, 150);
        // Scaling by the fade makes the model grow from nothing as the preview fades in.
        pose.m_85841_(tooltipFade, tooltipFade, tooltipFade);

        // Armor is shown worn by the dummy in the armor's own slot, while every other item is spun
        // on its own.
        if (lastHoveredItem.m_41720_() instanceof ArmorItem armor && dummyHologram != null) {
            dummyHologram.m_8061_(armor.m_40402_(), lastHoveredItem);
            renderEntityInPreview(gfx, rotation, dummyHologram, 34);
            // The slot is emptied right after drawing so the shared dummy never keeps the stack.
            dummyHologram.m_8061_(armor.m_40402_(), ItemStack.f_41583_);
        } else {
            pose.m_252880_(0, -15, 0);
            renderItemInPreview(gfx, rotation, lastHoveredItem, 52);
        }

        // These two calls close the two levels opened above, innermost first.
        pose.m_85849_();
        RenderSystem.disableBlend();
        pose.m_85849_();
    }

    /**
     * Draws the entity at the current pose origin, flipped on y by the negative scale. Body and
     * head are turned to the shared angle so the whole model spins.
     */
    private void renderEntityInPreview(GuiGraphics gfx, float rotation, LivingEntity entity, int scale) {
        PoseStack pose = gfx.m_280168_();
        pose.m_85836_();
        pose.m_85841_(scale, -scale, scale);
        // These rotation fields are overwritten on every frame, so they only matter for this draw.
        entity.m_146922_(rotation);
        entity.f_20883_ = rotation;
        entity.f_20885_ = rotation;
        entity.f_20886_ = rotation;
        EntityRenderDispatcher dispatcher = Minecraft.m_91087_().m_91290_();
        // The dispatcher setting switched off here is switched back on after drawing.
        dispatcher.m_114468_(false);
        MultiBufferSource.BufferSource buffersource = Minecraft.m_91087_().m_91269_().m_110104_();
        RenderSystem.runAsFancy(() -> {
             dispatcher.m_114384_(entity, 0, 0, 0, 0.0F, 1.0f, pose, buffersource, 15728880);
        });
        buffersource.m_109911_();
        dispatcher.m_114468_(true);
        pose.m_85849_();
    }

    /**
     * Draws the stack in the ground display context at the pose origin, flipped on y and turned by
     * the shared angle.
     */
    private void renderItemInPreview(GuiGraphics gfx, float rotation, ItemStack stack, int scale) {
        PoseStack pose = gfx.m_280168_();
        pose.m_85836_();
        pose.m_85841_(scale, -scale, scale);
        pose.m_252781_(Axis.f_252436_.m_252977_(rotation));
        MultiBufferSource.BufferSource buffersource = Minecraft.m_91087_().m_91269_().m_110104_();
        Minecraft.m_91087_().m_91291_().m_269128_(stack, ItemDisplayContext.GROUND, 15728880, OverlayTexture.f_118083_, pose, buffersource, Minecraft.m_91087_().f_91073_, 0);
        buffersource.m_109911_();
        pose.m_85849_();
    }
}
