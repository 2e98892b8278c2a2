// Stand-in for Minecraft's Recipe: only the members corewithstuff calls.
package net.minecraft.world.item.crafting;

public interface Recipe<C extends net.minecraft.world.Container> {
    boolean m_5818_(C container, net.minecraft.world.level.Level level);

    net.minecraft.world.item.ItemStack m_5874_(C container, net.minecraft.core.RegistryAccess registryAccess);

    boolean m_8004_(int width, int height);

    net.minecraft.world.item.ItemStack m_8043_(net.minecraft.core.RegistryAccess registryAccess);

    net.minecraft.resources.ResourceLocation m_6423_();

    RecipeSerializer<?> m_7707_();

    RecipeType<?> m_6671_();

    default net.minecraft.core.NonNullList<Ingredient> m_7527_() {
        return net.minecraft.core.NonNullList.m_122779_();
    }
}
