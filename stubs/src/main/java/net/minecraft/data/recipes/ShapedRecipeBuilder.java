// Stand-in for Minecraft's ShapedRecipeBuilder: only the members corewithstuff calls.
package net.minecraft.data.recipes;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import net.minecraft.advancements.CriterionTriggerInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.ItemLike;
import net.minecraftforge.registries.ForgeRegistries;

public class ShapedRecipeBuilder {
    private final Item result;
    private final int count;
    private final List<String> rows = new ArrayList<>();
    private final Map<Character, Ingredient> key = new LinkedHashMap<>();
    private final Map<String, CriterionTriggerInstance> criteria = new LinkedHashMap<>();

    /**
     * The category is ignored, unlike Minecraft.
     */
    public ShapedRecipeBuilder(RecipeCategory category, ItemLike result, int count) {
        this.result = result.m_5456_();
        this.count = count;
    }

    public static ShapedRecipeBuilder m_246608_(RecipeCategory category, ItemLike result, int count) {
        return new ShapedRecipeBuilder(category, result, count);
    }

    public ShapedRecipeBuilder m_126127_(Character symbol, ItemLike item) {
        return m_126124_(symbol, Ingredient.m_43929_(item));
    }

    /**
     * A repeated symbol overwrites the earlier one here, whereas Minecraft throws for a duplicate
     * symbol or a space.
     */
    public ShapedRecipeBuilder m_126124_(Character symbol, Ingredient ingredient) {
        key.put(symbol, ingredient);
        return this;
    }

    /**
     * Rows of differing width are accepted, whereas Minecraft throws.
     */
    public ShapedRecipeBuilder m_126130_(String pattern) {
        rows.add(pattern);
        return this;
    }

    public ShapedRecipeBuilder m_126132_(String name, CriterionTriggerInstance criterion) {
        criteria.put(name, criterion);
        return this;
    }

    /**
     * Saves even with no criteria or an unchecked pattern, where Minecraft throws, and the
     * criteria never reach the JSON.
     */
    public void m_176500_(Consumer<FinishedRecipe> writer, String id) {
        ResourceLocation recipeId = new ResourceLocation(id);
        JsonObject json = new JsonObject();
        json.addProperty("type", "minecraft:crafting_shaped");
        JsonArray pattern = new JsonArray();
        rows.forEach(pattern::add);
        json.add("pattern", pattern);
        JsonObject keys = new JsonObject();
        key.forEach((symbol, ingredient) -> keys.add(String.valueOf(symbol), ingredientJson(ingredient)));
        json.add("key", keys);
        json.add("result", resultJson(result, count));
        writer.accept(finished(recipeId, json));
    }

    static JsonElement ingredientJson(Ingredient ingredient) {
        JsonArray items = new JsonArray();
        for (ItemStack stack : ingredient.m_43908_()) {
            JsonObject item = new JsonObject();
            item.addProperty("item", ForgeRegistries.ITEMS.getKey(stack.m_41720_()).toString());
            items.add(item);
        }
        return items.size() == 1 ? items.get(0) : items;
    }

    static JsonObject resultJson(Item result, int count) {
        JsonObject json = new JsonObject();
        json.addProperty("item", ForgeRegistries.ITEMS.getKey(result).toString());
        if (count > 1) json.addProperty("count", count);
        return json;
    }

    /**
     * The id and JSON are dropped, whereas Minecraft's finished recipe serializes both.
     */
    static FinishedRecipe finished(ResourceLocation id, JsonObject json) {
        return new FinishedRecipe() {
        };
    }
}
