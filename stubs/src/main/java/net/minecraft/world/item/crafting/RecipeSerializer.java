// Stand-in for Minecraft's RecipeSerializer: only the members corewithstuff calls.
package net.minecraft.world.item.crafting;

public interface RecipeSerializer<T extends Recipe<?>> {
    T m_6729_(net.minecraft.resources.ResourceLocation recipeId, com.google.gson.JsonObject json);

    T m_8005_(net.minecraft.resources.ResourceLocation recipeId, net.minecraft.network.FriendlyByteBuf buffer);

    void m_6178_(net.minecraft.network.FriendlyByteBuf buffer, T recipe);
}
