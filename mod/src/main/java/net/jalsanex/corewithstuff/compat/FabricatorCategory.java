/*
 * Shows fabricator recipes in JEI on a blank 180x95 background that draw paints entirely with
 * filled rectangles and text, with no texture. setRecipe places required items in a three-column
 * grid of 22-pixel cells starting at 10,15 and the results at 137,37; draw paints matching frames
 * for nine inputs and the output, a full energy bar, a progress bar driven by the system clock,
 * and cost and time labels. getTooltipStrings tests the same rectangles draw paints and returns
 * energy, print time or requirement lines; the three regions do not overlap, so at most one group
 * appears at a time.
 */
package net.jalsanex.corewithstuff.compat;

import java.util.ArrayList;
import java.util.List;

import mezz.jei.api.constants.VanillaTypes;
import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.category.IRecipeCategory;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.jalsanex.corewithstuff.block.ModBlocks;
import net.jalsanex.corewithstuff.recipe.FabricatorRecipe;

public class FabricatorCategory implements IRecipeCategory<FabricatorRecipe> {
    public static final ResourceLocation UID = new ResourceLocation("corewithstuff", "fabrication");
    public static final ResourceLocation TEXTURE = new ResourceLocation("corewithstuff", "textures/gui/fabricator.png");
    /**
     * The plugin uses this type for both the recipe list and the fabricator screen's click area.
     */
    public static final RecipeType<FabricatorRecipe> FABRICATOR_TYPE = new RecipeType<>(UID, FabricatorRecipe.class);

    private final IDrawable background;
    private final IDrawable icon;

    // --- Palet ---
    private static final int COLOR_BG_OUTER    = 0xFF0D0E12;  // koyu kenar
    private static final int COLOR_BG_INNER    = 0xFF15171D;  // ana gövde
    private static final int COLOR_PANEL       = 0xFF1C1E26;  // panel zemini
    private static final int COLOR_BORDER      = 0xFF2A2D39;  // ince kenarlık
    private static final int COLOR_ACCENT_CYAN = 0xFF00FFFF;  // cyan vurgu
    private static final int COLOR_ACCENT_PURPLE = 0xFFB000FF; // mor vurgu

    public FabricatorCategory(IGuiHelper helper) {
        // The blank drawable only sets the category's 180x95 size; everything visible comes from
        // draw.
        this.background = helper.createBlankDrawable(180, 95);
        // When FABRICATOR_BLOCK is null the icon falls back to ItemStack.f_41583_ rather than
        // calling get on a null reference.
        this.icon = helper.createDrawableIngredient(
                VanillaTypes.ITEM_STACK,
                ModBlocks.FABRICATOR_BLOCK != null ? new ItemStack(ModBlocks.FABRICATOR_BLOCK.get()) : ItemStack.f_41583_
        );
    }

    @Override public RecipeType<FabricatorRecipe> getRecipeType() { return FABRICATOR_TYPE; }
    @Override public Component getTitle() { return Component.m_237115_("block.corewithstuff.fabricator"); }
    @Override public IDrawable getBackground() { return background; }
    @Override public IDrawable getIcon() { return icon; }

    @Override
    public void setRecipe(IRecipeLayoutBuilder builder, FabricatorRecipe recipe, IFocusGroup focuses) {
        // All result stacks go into one slot, so JEI cycles through them there instead of adding
        // slots.
        builder.addSlot(RecipeIngredientRole.OUTPUT, 137, 37)
                .addItemStacks(recipe.getResultItems());

        List<ItemStack> requiredItems = recipe.getRequiredItems();
        for (int i = 0; i < requiredItems.size(); i++) {
            // Item i sits in column i % 3 and row i / 3; for i = 4 the cell is 32,37 and the item
            // goes at 34,39, the two-pixel inset centring a 16-pixel item in the 20-pixel frame
            // draw paints. A tenth item would start a fourth row at y 83, below the nine frames.
            int x = 10 + (i % 3) * 22;
            int y = 15 + (i / 3) * 22;
            builder.addSlot(RecipeIngredientRole.INPUT, x + 2, y + 2)
                    .addItemStack(requiredItems.get(i));
        }
    }

    @Override
    public void draw(FabricatorRecipe recipe, IRecipeSlotsView recipeSlotsView, GuiGraphics guiGraphics, double mouseX, double mouseY) {

        // --- Ana arka plan (dış kenarlık + iç gövde) ---
        guiGraphics.m_280509_(0, 0, 180, 95, COLOR_BG_OUTER);
        // Each layer starts one pixel further in, leaving a one-pixel outer edge and a one-pixel
        // border ring around the inner body; these calls take corner coordinates, unlike m_280637_
        // below, which takes a width and height.
        guiGraphics.m_280509_(1, 1, 179, 94, COLOR_BORDER);
        guiGraphics.m_280024_(2, 2, 178, 93, COLOR_BG_INNER, COLOR_BG_OUTER);

        // --- Input Slot Panelleri ---
        for (int i = 0; i < 9; i++) {
            // Same cell formula as setRecipe, so frames line up with slots, but the count is fixed
            // at nine whatever the recipe needs.
            int sx = 10 + (i % 3) * 22;
            int sy = 15 + (i / 3) * 22;

            // Slot zemini ve çerçevesi
            guiGraphics.m_280509_(sx, sy, sx + 20, sy + 20, 0xFF0A0B10);
            guiGraphics.m_280637_(sx, sy, 20, 20, 0xFF333845);
        }

        // --- Output Slot Paneli ---
        guiGraphics.m_280509_(135, 35, 155, 55, 0xFF0A0B10);
        guiGraphics.m_280637_(135, 35, 20, 20, COLOR_BORDER);

        // --- Enerji Çubuğu (sağ kenar) ---
        // Arka plan
        guiGraphics.m_280509_(168, 15, 174, 75, 0xFF1A0022);
        // The bar is always painted full, whatever the energy cost; its span of x 168 to 174 and y
        // 15 to 75 is the hover region in getTooltipStrings.
        guiGraphics.m_280024_(168, 15, 174, 75, COLOR_ACCENT_PURPLE, 0xFF6500FF);

        // Enerji kenarı
        guiGraphics.m_280509_(168, 15, 174, 17, 0xFFFFFFFF); // üst parlak satır

        // --- Progress Bar ---
        int progX = 82;
        int progY = 42;
        // The fill grows one pixel every 40 ms and wraps at 45, so each sweep takes 1.8 seconds
        // and ignores the recipe's print time; at 1,000,000 ms it is 25000 % 45 = 25.
        int progMaxW = 45;
        // Basit animasyon: zamanı kullan
        int progFill = (int)((System.currentTimeMillis() / 40) % progMaxW);

        // Bar arka planı
        guiGraphics.m_280509_(progX, progY, progX + progMaxW, progY + 6, 0xFF051515);
        // Bar dolgusu
        if (progFill > 0) {
            // The fill and its highlight are skipped at width 0; Math.max keeps the two-pixel
            // highlight from starting left of progX when the fill is only one pixel wide.
            guiGraphics.m_280024_(progX, progY, progX + progFill, progY + 6, COLOR_ACCENT_CYAN, 0xFF0099FF);
            // Parlak nokta
            guiGraphics.m_280509_(Math.max(progX, progX + progFill - 2), progY, progX + progFill, progY + 6, 0xFFFFFFFF);
        }

        Font font = Minecraft.m_91087_().f_91062_;

        // --- COST etiketi ---
        guiGraphics.m_280056_(font, "Cost", 82, 15, 0xFFAAAAAA, false);
        // Values are printed raw, the time in ticks with a t suffix; the tooltip shows it in
        // seconds.
        guiGraphics.m_280056_(font, recipe.getEnergyCost() + " FE", 82, 25, COLOR_ACCENT_CYAN, false);

        // --- TIME etiketi ---
        guiGraphics.m_280056_(font, "Time", 82, 55, 0xFFAAAAAA, false);
        guiGraphics.m_280056_(font, recipe.getPrintTime() + "t", 82, 65, COLOR_ACCENT_CYAN, false);

        // --- Advancement / Score uyarısı ---
        if (!recipe.getRequiredAdvancements().isEmpty() || !recipe.getRequiredScores().isEmpty()) {
            // The warning sits at 10,83, inside the 10 to 80 by 80 to 95 region where
            // getTooltipStrings lists the requirements.
            guiGraphics.m_280056_(font, "⚠ Hover Reqs", 10, 83, COLOR_ACCENT_PURPLE, false);
        }
    }

    @Override
    public List<Component> getTooltipStrings(FabricatorRecipe recipe, IRecipeSlotsView recipeSlotsView, double mouseX, double mouseY) {
        List<Component> tooltips = new ArrayList<>();

        // Energy bar üzerine geldiğinde
        if (mouseX >= 168 && mouseX <= 174 && mouseY >= 15 && mouseY <= 75) {
            // Inclusive bounds matching the energy bar rectangle painted in draw.
            tooltips.add(Component.m_237113_("Energy Required: ")
                    .m_7220_(Component.m_237113_(recipe.getEnergyCost() + " FE").m_130940_(ChatFormatting.AQUA)));
        }

        // Progress bar üzerine geldiğinde
        if (mouseX >= 82 && mouseX <= 127 && mouseY >= 42 && mouseY <= 48) {
            // Divides ticks by 20 per second with truncation, so 30 ticks shows 1s and 19 ticks
            // shows 0s.
            int seconds = recipe.getPrintTime() / 20;
            tooltips.add(Component.m_237113_("Print Time: " + seconds + "s").m_130940_(ChatFormatting.AQUA));
        }

        // Advancement bölgesine geldiğinde
        if (mouseX >= 10 && mouseX <= 80 && mouseY >= 80 && mouseY <= 95) {
            // Each requirement list adds a heading and then one line per entry; an empty list adds
            // nothing, so this region can return no lines at all.
            if (!recipe.getRequiredAdvancements().isEmpty()) {
                tooltips.add(Component.m_237113_("Required Advancements:").m_130940_(ChatFormatting.LIGHT_PURPLE));
                for (ResourceLocation adv : recipe.getRequiredAdvancements()) {
                    tooltips.add(Component.m_237113_(" ⬢ " + adv.m_135815_()).m_130940_(ChatFormatting.GRAY));
                }
            }
            if (!recipe.getRequiredScores().isEmpty()) {
                tooltips.add(Component.m_237113_("Required Scores:").m_130940_(ChatFormatting.LIGHT_PURPLE));
                for (FabricatorRecipe.ScoreRequirement score : recipe.getRequiredScores()) {
                    tooltips.add(Component.m_237113_(" ⬢ " + score.objective() + " (Min: " + score.minScore() + ")")
                            .m_130940_(ChatFormatting.GRAY));
                }
            }
        }

        // Empty when the pointer is outside every region, which JEI shows as no tooltip.
        return tooltips;
    }
}
