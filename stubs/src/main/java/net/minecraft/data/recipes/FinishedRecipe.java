// Stand-in for Minecraft's FinishedRecipe: only the members corewithstuff calls.
package net.minecraft.data.recipes;

/** A recipe a builder saved: its id and its data-pack JSON. */
public interface FinishedRecipe {
    net.minecraft.resources.ResourceLocation m_6445_();

    com.google.gson.JsonObject m_125966_();
}
