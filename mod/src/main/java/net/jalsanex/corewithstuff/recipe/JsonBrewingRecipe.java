/*
 * Holds one data-driven brewing recipe: fuel, input and ingredient Ingredients, a result stack, an
 * ARGB colour and an optional potion id that gives a second way to accept an input. Serializer
 * builds it from JSON when recipes load and writes and reads it field by field over the network.
 * Matching does not go through m_5818_, which always returns false; BrewingUtil instead calls
 * getIngredient, getFuel and isValidInput on each recipe of BREWING_TYPE.
 */
package net.jalsanex.corewithstuff.recipe;

public class JsonBrewingRecipe implements net.minecraft.world.item.crafting.Recipe<net.minecraft.world.Container> {

    private final net.minecraft.resources.ResourceLocation id;
    private final net.minecraft.world.item.crafting.Ingredient fuel;
    private final net.minecraft.world.item.crafting.Ingredient input;
    private final net.minecraft.world.item.crafting.Ingredient ingredient;
    private final net.minecraft.world.item.ItemStack output;
    /**
     * Packed ARGB; from JSON it comes from Color.decode(...).getRGB(), so alpha is 0xFF, e.g.
     * "#FF0000" gives 0xFFFF0000, which is -65536.
     */
    private final int color;
    /**
     * Empty or null means no potion check; otherwise it must equal a potion's full registry id
     * text such as "minecraft:swiftness".
     */
    private final String requiredPotion;

    public JsonBrewingRecipe(net.minecraft.resources.ResourceLocation id,
                              net.minecraft.world.item.crafting.Ingredient fuel,
                              net.minecraft.world.item.crafting.Ingredient input,
                              net.minecraft.world.item.crafting.Ingredient ingredient,
                              net.minecraft.world.item.ItemStack output,
                              int color,
                              String requiredPotion) {
        this.id = id;
        this.fuel = fuel;
        this.input = input;
        this.ingredient = ingredient;
        this.output = output;
        this.color = color;
        this.requiredPotion = requiredPotion;
    }

    public net.minecraft.world.item.crafting.Ingredient getFuel() { return fuel; }

    public net.minecraft.world.item.crafting.Ingredient getInput() { return input; }

    public net.minecraft.world.item.crafting.Ingredient getIngredient() { return ingredient; }

    public net.minecraft.world.item.ItemStack getOutputItem() { return output; }

    public int getColor() { return color; }

    /**
     * Accepts the stack if the input Ingredient does. Failing that, when requiredPotion is set and
     * the item is a PotionItem, it compares the potion's registry key as "namespace:path" text, so
     * a requiredPotion of "swiftness" with no namespace never matches.
     */
    public boolean isValidInput(net.minecraft.world.item.ItemStack stack) {
        if (input.test(stack)) return true;
        if (requiredPotion != null && !requiredPotion.isEmpty()
                && stack.m_41720_() instanceof net.minecraft.world.item.PotionItem) {
            net.minecraft.resources.ResourceLocation key =
                    net.minecraftforge.registries.ForgeRegistries.POTIONS
                            .getKey(net.minecraft.world.item.alchemy.PotionUtils.m_43579_(stack));
            // The key is null-checked because ForgeRegistries.POTIONS.getKey can return null for a
            // potion that is not in the registry.
            if (key != null && key.toString().equals(requiredPotion)) return true;
        }
        return false;
    }

    @Override
    public boolean m_5818_(net.minecraft.world.Container container, net.minecraft.world.level.Level level) {
        return false;
    }

    @Override
    public net.minecraft.world.item.ItemStack m_5874_(net.minecraft.world.Container container,
                                                       net.minecraft.core.RegistryAccess access) {
        // Unlike m_8043_, which hands out the stored output field itself, this returns
        // output.m_41777_().
        return output.m_41777_();
    }

    @Override
    public boolean m_8004_(int width, int height) {
        // Accepts any grid size, so dimensions never rule this recipe out.
        return true;
    }

    @Override
    public net.minecraft.world.item.ItemStack m_8043_(net.minecraft.core.RegistryAccess access) {
        return output;
    }

    @Override
    public net.minecraft.resources.ResourceLocation m_6423_() {
        return id;
    }

    @Override
    public net.minecraft.world.item.crafting.RecipeSerializer<?> m_7707_() {
        return net.jalsanex.corewithstuff.recipe.ModRecipes.BREWING_SERIALIZER.get();
    }

    @Override
    public net.minecraft.world.item.crafting.RecipeType<?> m_6671_() {
        return net.jalsanex.corewithstuff.recipe.ModRecipes.BREWING_TYPE.get();
    }

    /**
     * Network fields go in one fixed order (fuel, input, ingredient, output, color,
     * requiredPotion), and m_6178_ and m_8005_ must keep that order identical or every field after
     * the first mismatch is misread.
     */
    public static class Serializer implements net.minecraft.world.item.crafting.RecipeSerializer<JsonBrewingRecipe> {

        @Override
        public JsonBrewingRecipe m_6729_(net.minecraft.resources.ResourceLocation id,
                                          com.google.gson.JsonObject json) {
            net.minecraft.world.item.crafting.Ingredient fuel =
                    net.minecraftforge.common.crafting.CraftingHelper.getIngredient(json.get("fuel"), false);
            net.minecraft.world.item.crafting.Ingredient input =
                    net.minecraftforge.common.crafting.CraftingHelper.getIngredient(json.get("input"), false);
            net.minecraft.world.item.crafting.Ingredient ingredient =
                    net.minecraftforge.common.crafting.CraftingHelper.getIngredient(json.get("ingredient"), false);
            net.minecraft.world.item.ItemStack output =
                    net.minecraftforge.common.crafting.CraftingHelper.getItemStack(
                            net.minecraft.util.GsonHelper.m_13930_(json, "output"), true);

            // Colour defaults to "#FFFFFF"; Color.decode accepts "#RRGGBB", "0x" or decimal text
            // and throws NumberFormatException on anything else, which propagates out of this
            // method.
            String colorHex = net.minecraft.util.GsonHelper.m_13851_(json, "color", "#FFFFFF");
            int color = java.awt.Color.decode(colorHex).getRGB();

            // Potion id from the input's NBT, matched against potions in isValidInput
            String requiredPotion = "";
            // requiredPotion stays "" unless input is a JSON object whose "nbt" field is itself an
            // object with a "Potion" key; an input given as an array, or with nbt as a string,
            // leaves the potion check off.
            if (json.has("input") && json.get("input").isJsonObject()) {
                com.google.gson.JsonObject inputObj = json.getAsJsonObject("input");
                if (inputObj.has("nbt") && inputObj.get("nbt").isJsonObject()) {
                    com.google.gson.JsonObject nbt = inputObj.getAsJsonObject("nbt");
                    if (nbt.has("Potion")) requiredPotion = nbt.get("Potion").getAsString();
                }
            }

            return new JsonBrewingRecipe(id, fuel, input, ingredient, output, color, requiredPotion);
        }

        @Override
        public JsonBrewingRecipe m_8005_(net.minecraft.resources.ResourceLocation id,
                                          net.minecraft.network.FriendlyByteBuf buf) {
            net.minecraft.world.item.crafting.Ingredient fuel =
                    net.minecraft.world.item.crafting.Ingredient.m_43940_(buf);
            net.minecraft.world.item.crafting.Ingredient input =
                    net.minecraft.world.item.crafting.Ingredient.m_43940_(buf);
            net.minecraft.world.item.crafting.Ingredient ingredient =
                    net.minecraft.world.item.crafting.Ingredient.m_43940_(buf);
            net.minecraft.world.item.ItemStack output = buf.m_130267_();
            int color = buf.readInt();
            String requiredPotion = buf.m_130277_();
            return new JsonBrewingRecipe(id, fuel, input, ingredient, output, color, requiredPotion);
        }

        @Override
        public void m_6178_(net.minecraft.network.FriendlyByteBuf buf, JsonBrewingRecipe recipe) {
            recipe.fuel.m_43923_(buf);
            recipe.input.m_43923_(buf);
            recipe.ingredient.m_43923_(buf);
            buf.m_130055_(recipe.output);
            buf.writeInt(recipe.color);
            // A null requiredPotion is sent as "", which isValidInput treats the same as null.
            buf.m_130070_(recipe.requiredPotion == null ? "" : recipe.requiredPotion);
        }
    }
}
