// Stand-in for JEI's IGuiHelper: only the members corewithstuff calls.
package mezz.jei.api.helpers;

public interface IGuiHelper {
    mezz.jei.api.gui.drawable.IDrawableStatic createDrawable(net.minecraft.resources.ResourceLocation resourceLocation, int u, int v, int width, int height);

    mezz.jei.api.gui.drawable.IDrawable createBlankDrawable(int width, int height);

    <V> mezz.jei.api.gui.drawable.IDrawable createDrawableIngredient(mezz.jei.api.ingredients.IIngredientTypeWithSubtypes<?, V> type, V ingredient);

    mezz.jei.api.gui.drawable.IDrawableAnimated createAnimatedDrawable(mezz.jei.api.gui.drawable.IDrawableStatic drawable, int ticksPerCycle,
            mezz.jei.api.gui.drawable.IDrawableAnimated.StartDirection startDirection, boolean inverted);
}
