/*
 * Registers the alloy smelting and fabricator recipe serializers under the corewithstuff namespace
 * through one Forge deferred register. The entries are only added to the game registry once
 * register has attached that deferred register to the mod event bus.
 */
package net.jalsanex.corewithstuff.recipe;

import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class ModRecipes {
    public static final DeferredRegister<RecipeSerializer<?>> SERIALIZERS =
            DeferredRegister.create(ForgeRegistries.RECIPE_SERIALIZERS, "corewithstuff");

    /**
     * Each supplier returns the serializer's existing singleton, so the registered object is the
     * same one each recipe returns from its serializer getter.
     */
    public static final RegistryObject<RecipeSerializer<AlloySmelterRecipe>> ALLOY_SMELTING_SERIALIZER =
            SERIALIZERS.register("alloy_smelting", () -> AlloySmelterRecipe.Serializer.INSTANCE);

    public static final RegistryObject<RecipeSerializer<FabricatorRecipe>> FABRICATOR_SERIALIZER =
            SERIALIZERS.register("fabricator", () -> FabricatorRecipe.Serializer.INSTANCE);

    public static void register(IEventBus eventBus) {
        SERIALIZERS.register(eventBus);
    }
}
