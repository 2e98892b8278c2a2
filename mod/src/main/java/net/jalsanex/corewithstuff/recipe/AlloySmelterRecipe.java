/*
 * Defines an alloy smelting recipe that pairs two ingredients with an output stack, a craft time
 * and an energy figure, plus the serializer that builds it from JSON and copies it across the
 * network. The JSON reader always builds exactly two ingredients, and the slot check relies on
 * that by reading indices 0 and 1 directly. The network writer and reader share one field order:
 * ingredient count, each ingredient, craft time, energy, then the output stack.
 */
package net.jalsanex.corewithstuff.recipe;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import net.minecraft.core.NonNullList;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.GsonHelper;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.ShapedRecipe;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

public class AlloySmelterRecipe implements Recipe<SimpleContainer> {

    /**
     * Must hold at least two entries, because the slot check calls get(0) and get(1) without a
     * size check and would throw on a shorter list.
     */
    private final NonNullList<Ingredient> inputItems;
    private final ItemStack output;
    private final ResourceLocation id;
    private final int craftTime;
    private final int energy;

    public AlloySmelterRecipe(ResourceLocation id, ItemStack output,
                              NonNullList<Ingredient> recipeItems, int craftTime, int energy) {
        this.id = id;
        this.output = output;
        this.inputItems = recipeItems;
        this.craftTime = craftTime;
        this.energy = energy;
    }

    /**
     * Returns false whenever pLevel.m_5776_() is true. Otherwise it compares only container slots
     * 0 and 1 against the two ingredients, and any further slots play no part in the result.
     */
    @Override
    public boolean m_5818_(SimpleContainer pContainer, Level pLevel) {
        if (pLevel.m_5776_()) return false;

        ItemStack input0 = pContainer.m_8020_(0);
        ItemStack input1 = pContainer.m_8020_(1);

        Ingredient req0 = this.inputItems.get(0);
        Ingredient req1 = this.inputItems.get(1);

        // The two inputs may sit in either slot order
        boolean match0 = req0.test(input0) && req1.test(input1);
        // Example: with req0 copper and req1 tin, tin in slot 0 and copper in slot 1 fails match0
        // but passes match1, so the recipe still matches.
        boolean match1 = req0.test(input1) && req1.test(input0);

        return match0 || match1;
    }

    public int getCraftTime() {
        return craftTime;
    }

    public int getEnergy() {
        return energy;
    }

    @Override
    public NonNullList<Ingredient> m_7527_() {
        return inputItems;
    }

    @Override
    public ItemStack m_5874_(SimpleContainer pContainer, RegistryAccess pRegistryAccess) {
        return output.m_41777_();
    }

    /**
     * Reports false for every width and height.
     */
    @Override
    public boolean m_8004_(int pWidth, int pHeight) {
        return false;
    }

    @Override
    public ItemStack m_8043_(RegistryAccess pRegistryAccess) {
        return output.m_41777_();
    }

    @Override
    public ResourceLocation m_6423_() {
        return id;
    }

    @Override
    public RecipeSerializer<?> m_7707_() {
        return Serializer.INSTANCE;
    }

    @Override
    public RecipeType<?> m_6671_() {
        return Type.INSTANCE;
    }

    /**
     * ID holds the same string as the serializer's registry name in ModRecipes.
     */
    public static class Type implements RecipeType<AlloySmelterRecipe> {
        public static final Type INSTANCE = new Type();
        public static final String ID = "alloy_smelting";
    }

    public static class Serializer implements RecipeSerializer<AlloySmelterRecipe> {
        public static final Serializer INSTANCE = new Serializer();
        public static final ResourceLocation ID =
                new ResourceLocation("corewithstuff", "alloy_smelting");

        @Override
        public AlloySmelterRecipe m_6729_(ResourceLocation recipeId, JsonObject serializedRecipe) {
            ItemStack output = ShapedRecipe.m_151274_(GsonHelper.m_13930_(serializedRecipe, "result"));

            JsonArray ingredients = GsonHelper.m_13933_(serializedRecipe, "ingredients");
            // Starts with two placeholder entries so that set can replace them by index. The JSON
            // array therefore needs at least two elements, since JsonArray.get throws on a missing
            // index, and any elements after the second are ignored.
            NonNullList<Ingredient> inputs = NonNullList.m_122780_(2, Ingredient.f_43901_);

            int craftTime = GsonHelper.m_13824_(serializedRecipe, "craftTime", 78);
            int energy = GsonHelper.m_13824_(serializedRecipe, "energy", 4000);

            for (int i = 0; i < inputs.size(); i++) {
                inputs.set(i, Ingredient.m_43917_(ingredients.get(i)));
            }

            return new AlloySmelterRecipe(recipeId, output, inputs, craftTime, energy);
        }

        @Override
        @Nullable
        public AlloySmelterRecipe m_8005_(ResourceLocation recipeId, FriendlyByteBuf buffer) {
            // Here the list size comes from the buffer rather than being fixed at two, so it
            // matches whatever count m_6178_ wrote.
            NonNullList<Ingredient> inputs = NonNullList.m_122780_(buffer.readInt(), Ingredient.f_43901_);

            for (int i = 0; i < inputs.size(); i++) {
                inputs.set(i, Ingredient.m_43940_(buffer));
            }

            // These reads must come after the ingredients, in the same order m_6178_ writes them.
            // Swapping any two reads on one side would shift every later field.
            int craftTime = buffer.readInt();
            int energy = buffer.readInt();

            ItemStack output = buffer.m_130267_();
            return new AlloySmelterRecipe(recipeId, output, inputs, craftTime, energy);
        }

        /**
         * Writes the ingredient count as an int first, because the reader sizes its list from that
         * value before it reads the ingredients.
         */
        @Override
        public void m_6178_(FriendlyByteBuf buffer, AlloySmelterRecipe recipe) {
            buffer.writeInt(recipe.inputItems.size());
            for (Ingredient ing : recipe.m_7527_()) {
                ing.m_43923_(buffer);
            }

            buffer.writeInt(recipe.getCraftTime());
            buffer.writeInt(recipe.getEnergy());

            buffer.writeItemStack(recipe.output, false);
        }
    }
}
