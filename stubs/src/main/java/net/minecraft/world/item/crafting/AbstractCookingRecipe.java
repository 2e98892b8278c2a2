// Stand-in for Minecraft's AbstractCookingRecipe: only the members corewithstuff calls.
package net.minecraft.world.item.crafting;

/** One ingredient cooked into one result, with its experience and cooking time. */
public abstract class AbstractCookingRecipe implements Recipe<net.minecraft.world.Container> {
    protected final RecipeType<?> f_43729_;
    protected final net.minecraft.resources.ResourceLocation f_43730_;
    protected final String f_43731_;
    /**
     * No getIngredients override exists here, so m_7527_ gives Recipe's default empty list, where
     * the game's cooking recipe returns a list holding this one ingredient.
     */
    protected final Ingredient f_43732_;
    protected final net.minecraft.world.item.ItemStack f_43733_;
    protected final float f_43734_;
    protected final int f_43735_;

    public AbstractCookingRecipe(RecipeType<?> type, net.minecraft.resources.ResourceLocation id, String group, Ingredient ingredient,
            net.minecraft.world.item.ItemStack result, float experience, int cookingTime) {
        this.f_43729_ = type;
        this.f_43730_ = id;
        this.f_43731_ = group;
        this.f_43732_ = ingredient;
        this.f_43733_ = result;
        this.f_43734_ = experience;
        this.f_43735_ = cookingTime;
    }

    @Override
    public boolean m_5818_(net.minecraft.world.Container container, net.minecraft.world.level.Level level) {
        return f_43732_.test(container.m_8020_(0));
    }

    @Override
    public net.minecraft.world.item.ItemStack m_5874_(net.minecraft.world.Container container, net.minecraft.core.RegistryAccess registryAccess) {
        return f_43733_.m_41777_();
    }

    @Override
    public boolean m_8004_(int width, int height) { return true; }

    @Override
    public net.minecraft.world.item.ItemStack m_8043_(net.minecraft.core.RegistryAccess registryAccess) { return f_43733_; }

    @Override
    public net.minecraft.resources.ResourceLocation m_6423_() { return f_43730_; }

    @Override
    public RecipeType<?> m_6671_() { return f_43729_; }

    public float m_43750_() { return f_43734_; }

    public int m_43753_() { return f_43735_; }
}
