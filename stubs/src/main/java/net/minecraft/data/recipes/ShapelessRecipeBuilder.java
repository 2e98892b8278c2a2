// Stand-in for Minecraft's ShapelessRecipeBuilder: only the members corewithstuff calls.
package net.minecraft.data.recipes;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import net.minecraft.advancements.CriterionTriggerInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.ItemLike;

public class ShapelessRecipeBuilder {
    private final Item result;
    private final int count;
    private final List<Ingredient> ingredients = new ArrayList<>();
    private final Map<String, CriterionTriggerInstance> criteria = new LinkedHashMap<>();

    /**
     * The category is ignored, unlike Minecraft.
     */
    public ShapelessRecipeBuilder(RecipeCategory category, ItemLike result, int count) {
        this.result = result.m_5456_();
        this.count = count;
    }

    public static ShapelessRecipeBuilder m_246517_(RecipeCategory category, ItemLike result, int count) {
        return new ShapelessRecipeBuilder(category, result, count);
    }

    public ShapelessRecipeBuilder m_126209_(ItemLike item) {
        return m_126184_(Ingredient.m_43929_(item));
    }

    public ShapelessRecipeBuilder m_126184_(Ingredient ingredient) {
        ingredients.add(ingredient);
        return this;
    }

    public ShapelessRecipeBuilder m_126132_(String name, CriterionTriggerInstance criterion) {
        criteria.put(name, criterion);
        return this;
    }

    /**
     * Saves even with no criteria, where Minecraft throws, and the criteria never reach the JSON.
     */
    public void m_176500_(Consumer<FinishedRecipe> writer, String id) {
        ResourceLocation recipeId = new ResourceLocation(id);
        JsonObject json = new JsonObject();
        json.addProperty("type", "minecraft:crafting_shapeless");
        JsonArray list = new JsonArray();
        ingredients.forEach(ingredient -> list.add(ShapedRecipeBuilder.ingredientJson(ingredient)));
        json.add("ingredients", list);
        json.add("result", ShapedRecipeBuilder.resultJson(result, count));
        writer.accept(ShapedRecipeBuilder.finished(recipeId, json));
    }
}
