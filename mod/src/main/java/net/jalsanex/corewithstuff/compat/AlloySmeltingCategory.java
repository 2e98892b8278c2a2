/*
 * Shows one alloy smelter recipe in JEI as two input slots stacked vertically and one output slot
 * over a background cut from the alloy smelter GUI texture. The constructor builds the background,
 * icon and two animated drawables once; setRecipe places slots from the recipe's ingredient list
 * and result, and draw paints the flame, arrow, energy bar, a blinking indicator and a craft time
 * label over that background each frame. The energy bar rectangle drawn in draw is the one
 * getTooltipStrings tests, so hovering it shows the recipe's energy cost.
 */
package net.jalsanex.corewithstuff.compat;

import java.util.Collections;
import java.util.List;

import mezz.jei.api.constants.VanillaTypes;
import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.gui.drawable.IDrawableAnimated;
import mezz.jei.api.gui.drawable.IDrawableStatic;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.category.IRecipeCategory;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.jalsanex.corewithstuff.block.ModBlocks;
import net.jalsanex.corewithstuff.recipe.AlloySmelterRecipe;

public class AlloySmeltingCategory implements IRecipeCategory<AlloySmelterRecipe> {
    public static final ResourceLocation UID = new ResourceLocation("corewithstuff", "alloy_smelting");
    public static final ResourceLocation TEXTURE =
            new ResourceLocation("corewithstuff", "textures/gui/alloy_smelter_gui.png");

    /**
     * The plugin registers recipes and click areas under this type, so changing UID moves all of
     * them together.
     */
    public static final RecipeType<AlloySmelterRecipe> ALLOY_SMELTING_TYPE =
            new RecipeType<>(UID, AlloySmelterRecipe.class);

    private final IDrawable background;
    private final IDrawable icon;
    private final IDrawableAnimated flame;
    private final IDrawableAnimated arrow;

    /**
     * Top-left corner of the energy bar; draw paints it with literal 32,13 and a 14x41 size, so
     * these constants and those literals must change together.
     */
    private static final int BAR_X = 32;
    private static final int BAR_Y = 13;

    public AlloySmeltingCategory(IGuiHelper helper) {
        // The background takes the 176x81 top-left region of the texture; the flame, arrow and bar
        // sprites sit at x 176 and beyond in the same file.
        this.background = helper.createDrawable(TEXTURE, 0, 0, 176, 81);
        this.icon = helper.createDrawableIngredient(VanillaTypes.ITEM_STACK,
                new ItemStack(ModBlocks.ALLOY_SMELTER.get()));

        IDrawableStatic staticFlame = helper.createDrawable(TEXTURE, 190, 27, 14, 14);
        // The flame runs a 300-tick cycle from the top with the inverted flag set, so it empties
        // rather than fills over each cycle.
        this.flame = helper.createAnimatedDrawable(staticFlame, 300, IDrawableAnimated.StartDirection.TOP, true);

        IDrawableStatic staticArrow = helper.createDrawable(TEXTURE, 176, 0, 39, 26);
        // The arrow fills left to right over 78 ticks, the same 78 that draw uses as the fallback
        // craft time.
        this.arrow = helper.createAnimatedDrawable(staticArrow, 78, IDrawableAnimated.StartDirection.LEFT, false);
    }

    @Override
    public RecipeType<AlloySmelterRecipe> getRecipeType() {
        return ALLOY_SMELTING_TYPE;
    }

    @Override
    public Component getTitle() {
        return Component.m_237115_("block.corewithstuff.alloy_smelter");
    }

    @Override
    public IDrawable getBackground() {
        return this.background;
    }

    @Override
    public IDrawable getIcon() {
        return this.icon;
    }

    @Override
    public void setRecipe(IRecipeLayoutBuilder builder, AlloySmelterRecipe recipe, IFocusGroup focuses) {
        // The recipe must have at least two ingredients: index 0 fills the top input at 80,11 and
        // index 1 the bottom input at 80,59.
        builder.addSlot(RecipeIngredientRole.INPUT, 80, 11)
                .addIngredients(recipe.m_7527_().get(0));

        builder.addSlot(RecipeIngredientRole.INPUT, 80, 59)
                .addIngredients(recipe.m_7527_().get(1));

        // The result is read with a null argument, so the recipe's m_8043_ must not use that
        // argument.
        builder.addSlot(RecipeIngredientRole.OUTPUT, 132, 34)
                .addItemStack(recipe.m_8043_(null));
    }

    @Override
    public void draw(AlloySmelterRecipe recipe, IRecipeSlotsView recipeSlotsView, GuiGraphics guiGraphics, double mouseX, double mouseY) {
        flame.draw(guiGraphics, 34, 61);

        arrow.draw(guiGraphics, 86, 30);

        int buttonX = 10;
        int buttonY = 35;

        // Literal bar position and size that match BAR_X, BAR_Y and the 14x41 hit box in
        // getTooltipStrings.
        guiGraphics.m_280218_(TEXTURE, 32, 13,
                176, 27,
                14, 41);

        // Alternates the indicator icon once per second
        boolean showEnergy = ((System.currentTimeMillis() / 1000) % 2) == 0;

        // Even seconds draw the 6x11 sprite at 13,40 and odd seconds the 10x13 sprite at 12,39;
        // the one-pixel offset keeps both centred near the same point, around 16.5,45.5.
        if (showEnergy) {
            guiGraphics.m_280218_(TEXTURE,
                    buttonX + 3, buttonY + 5,
                    176, 85,
                    6, 11);
        } else {
            guiGraphics.m_280218_(TEXTURE,
                    buttonX + 2, buttonY + 4,
                    176, 70,
                    10, 13);
        }

        int craftTime = recipe.getCraftTime();
        // A craft time of zero or below shows the arrow's 78-tick length instead.
        if (craftTime <= 0) craftTime = 78;
        String timeString = craftTime + " t";

        Font font = Minecraft.m_91087_().f_91062_;
        int stringWidth = font.m_92895_(timeString);
        // Centres the label on x 140, the middle of the 16-pixel output slot at 132; a
        // 12-pixel-wide string gives 132 + (8 - 6) = 134, and integer division rounds odd widths
        // down.
        int textX = 132 + (8 - stringWidth / 2);
        int textY = 56;
        guiGraphics.m_280056_(font, timeString, textX, textY, 0xFF808080, false);
    }

    @Override
    public List<Component> getTooltipStrings(AlloySmelterRecipe recipe, IRecipeSlotsView recipeSlotsView, double mouseX, double mouseY) {
        // Bounds are inclusive on every side, so the hit area is 15 by 42 pixels, one wider and
        // one taller than the bar; outside it the empty list shows no tooltip.
        if (mouseX >= BAR_X && mouseX <= BAR_X + 14 && mouseY >= BAR_Y && mouseY <= BAR_Y + 41) {
            return List.of(Component.m_237113_("Energy Cost: " + recipe.getEnergy() + " FE"));
        }
        return Collections.emptyList();
    }
}
