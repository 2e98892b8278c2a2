// Stand-in for Minecraft's RecipeManager: only the members corewithstuff calls.
package net.minecraft.world.item.crafting;

/** The recipes of the loaded data packs (data/<ns>/recipes), each read by the serializer its "type" names. */
public class RecipeManager extends net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener {
    private java.util.Map<net.minecraft.resources.ResourceLocation, Recipe<?>> byName = java.util.Map.of();

    static {
        SimpleCookingSerializer.registerAll();
    }

    public RecipeManager() {
        super(new com.google.gson.Gson(), "recipes");
    }

    @Override
    protected void m_5787_(java.util.Map<net.minecraft.resources.ResourceLocation, com.google.gson.JsonElement> map,
            net.minecraft.server.packs.resources.ResourceManager manager, net.minecraft.util.profiling.ProfilerFiller profiler) {
        java.util.Map<net.minecraft.resources.ResourceLocation, Recipe<?>> recipes = new java.util.LinkedHashMap<>();
        for (java.util.Map.Entry<net.minecraft.resources.ResourceLocation, com.google.gson.JsonElement> entry : map.entrySet()) {
            // Forge "conditions" are not checked here, so a recipe the game would skip is loaded;
            // any RuntimeException drops only that one recipe.
            try {
                recipes.put(entry.getKey(), m_44045_(entry.getKey(), entry.getValue().getAsJsonObject()));
            } catch (RuntimeException e) {
                System.err.println("Parsing error loading recipe " + entry.getKey() + ": " + e.getMessage());
            }
        }
        this.byName = recipes;
    }

    public static Recipe<?> m_44045_(net.minecraft.resources.ResourceLocation id, com.google.gson.JsonObject json) {
        String type = net.minecraft.util.GsonHelper.m_13906_(json, "type");
        RecipeSerializer<?> serializer = net.minecraftforge.registries.ForgeRegistries.RECIPE_SERIALIZERS.getValue(new net.minecraft.resources.ResourceLocation(type));
        if (serializer == null) throw new com.google.gson.JsonSyntaxException("Invalid or unsupported recipe type '" + type + "'");
        return serializer.m_6729_(id, json);
    }

    @SuppressWarnings("unchecked")
    public <C extends net.minecraft.world.Container, T extends Recipe<C>> java.util.Optional<T> m_44015_(RecipeType<T> type, C container, net.minecraft.world.level.Level level) {
        for (Recipe<?> recipe : byName.values()) {
            if (recipe.m_6671_() == type && ((T) recipe).m_5818_(container, level)) return java.util.Optional.of((T) recipe);
        }
        return java.util.Optional.empty();
    }

    @SuppressWarnings("unchecked")
    public <C extends net.minecraft.world.Container, T extends Recipe<C>> java.util.List<T> m_44013_(RecipeType<T> type) {
        java.util.List<T> list = new java.util.ArrayList<>();
        for (Recipe<?> recipe : byName.values()) if (recipe.m_6671_() == type) list.add((T) recipe);
        return list;
    }

    public java.util.Optional<? extends Recipe<?>> m_44043_(net.minecraft.resources.ResourceLocation id) {
        return java.util.Optional.ofNullable(byName.get(id));
    }
}
