// Stand-in for Minecraft's SimpleCookingSerializer: the serializer of the game's cooking recipe types.
package net.minecraft.world.item.crafting;

/**
 * Reads minecraft:smelting, blasting, smoking and campfire_cooking recipes: "ingredient", "result" (an item id or
 * {"item", "count"}), "experience", "cookingtime" (the type's default when missing) and "group".
 */
public class SimpleCookingSerializer implements RecipeSerializer<AbstractCookingRecipe> {
    private final RecipeType<?> type;
    private final int defaultCookingTime;

    SimpleCookingSerializer(RecipeType<?> type, int defaultCookingTime) {
        this.type = type;
        this.defaultCookingTime = defaultCookingTime;
    }

    /** The game's cooking serializers, under their ids. */
    static void registerAll() {
        net.minecraftforge.registries.ForgeRegistry<RecipeSerializer<?>> registry =
                (net.minecraftforge.registries.ForgeRegistry<RecipeSerializer<?>>) net.minecraftforge.registries.ForgeRegistries.RECIPE_SERIALIZERS;
        registry.register(new net.minecraft.resources.ResourceLocation("smelting"), new SimpleCookingSerializer(RecipeType.f_44108_, 200));
        registry.register(new net.minecraft.resources.ResourceLocation("blasting"), new SimpleCookingSerializer(RecipeType.f_44109_, 100));
        registry.register(new net.minecraft.resources.ResourceLocation("smoking"), new SimpleCookingSerializer(RecipeType.f_44110_, 100));
        registry.register(new net.minecraft.resources.ResourceLocation("campfire_cooking"), new SimpleCookingSerializer(RecipeType.f_44111_, 100));
    }

    @Override
    public AbstractCookingRecipe m_6729_(net.minecraft.resources.ResourceLocation id, com.google.gson.JsonObject json) {
        Ingredient ingredient = Ingredient.m_43917_(json.get("ingredient"));
        com.google.gson.JsonElement result = json.get("result");
        if (result == null) throw new com.google.gson.JsonSyntaxException("Missing result, expected to find a string or object");
        net.minecraft.world.item.ItemStack stack = result.isJsonObject() ? ShapedRecipe.m_151274_(result.getAsJsonObject())
                : ShapedRecipe.m_151274_(itemJson(result.getAsString()));
        // A "category" key is ignored here, where the game reads it for the recipe book.
        return make(id, net.minecraft.util.GsonHelper.m_13851_(json, "group", ""), ingredient, stack,
                net.minecraft.util.GsonHelper.m_13820_(json, "experience", 0.0F), net.minecraft.util.GsonHelper.m_13824_(json, "cookingtime", defaultCookingTime));
    }

    private static com.google.gson.JsonObject itemJson(String id) {
        com.google.gson.JsonObject json = new com.google.gson.JsonObject();
        json.addProperty("item", id);
        return json;
    }

    /** The client shares the integrated server's recipes, so none is sent. */
    @Override
    public AbstractCookingRecipe m_8005_(net.minecraft.resources.ResourceLocation id, net.minecraft.network.FriendlyByteBuf buffer) {
        // The game's serializer reads and writes group, ingredient, result, experience and cooking
        // time over the network.
        throw new UnsupportedOperationException("recipes are not sent in the stand-in host");
    }

    @Override
    public void m_6178_(net.minecraft.network.FriendlyByteBuf buffer, AbstractCookingRecipe recipe) {
        throw new UnsupportedOperationException("recipes are not sent in the stand-in host");
    }

    /** A recipe of this serializer's type (smelting ones are SmeltingRecipes, as the beam reads them). */
    private AbstractCookingRecipe make(net.minecraft.resources.ResourceLocation id, String group, Ingredient ingredient,
            net.minecraft.world.item.ItemStack result, float experience, int cookingTime) {
        SimpleCookingSerializer serializer = this;
        if (type == RecipeType.f_44108_) return new SmeltingRecipe(id, group, ingredient, result, experience, cookingTime) {
            @Override
            public RecipeSerializer<?> m_7707_() { return serializer; }
        };
        // Blasting, smoking and campfire recipes come out as anonymous AbstractCookingRecipes, not
        // as the game's BlastingRecipe, SmokingRecipe or CampfireCookingRecipe, so an instanceof
        // check on those classes never matches.
        return new AbstractCookingRecipe(type, id, group, ingredient, result, experience, cookingTime) {
            @Override
            public RecipeSerializer<?> m_7707_() { return serializer; }
        };
    }
}
