// Stand-in for Minecraft's RecipeType: only the members corewithstuff calls.
package net.minecraft.world.item.crafting;

public interface RecipeType<T> {
    RecipeType<SmeltingRecipe> f_44108_ = m_44119_("smelting");
    RecipeType<AbstractCookingRecipe> f_44109_ = m_44119_("blasting");
    RecipeType<AbstractCookingRecipe> f_44110_ = m_44119_("smoking");
    RecipeType<AbstractCookingRecipe> f_44111_ = m_44119_("campfire_cooking");

    /**
     * Types made here go into no registry, unlike the game's, which registers each.
     */
    static <T> RecipeType<T> m_44119_(String id) {
        return new RecipeType<T>() {
            @Override
            public String toString() {
                return id;
            }
        };
    }
}
