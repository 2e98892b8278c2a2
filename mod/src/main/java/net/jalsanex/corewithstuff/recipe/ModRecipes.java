/*
 * Declares the mod's recipe serializers and recipe types in two deferred registers under the
 * "corewithstuff" namespace; nothing in them is registered until register(bus) attaches both
 * registers to an event bus. Brewing appears in both registers under the same name "brewing", so
 * its type and serializer share the id corewithstuff:brewing in separate registries.
 */
package net.jalsanex.corewithstuff.recipe;

import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class ModRecipes {

    public static final DeferredRegister<RecipeSerializer<?>> SERIALIZERS =
            DeferredRegister.create(ForgeRegistries.RECIPE_SERIALIZERS, "corewithstuff");

    public static final DeferredRegister<RecipeType<?>> TYPES =
            DeferredRegister.create(ForgeRegistries.RECIPE_TYPES, "corewithstuff");

    public static final RegistryObject<RecipeSerializer<AlloySmelterRecipe>> ALLOY_SMELTING_SERIALIZER =
            SERIALIZERS.register("alloy_smelting", () -> AlloySmelterRecipe.Serializer.INSTANCE);

    public static final RegistryObject<RecipeSerializer<FabricatorRecipe>> FABRICATOR_SERIALIZER =
            SERIALIZERS.register("fabricator", () -> FabricatorRecipe.Serializer.INSTANCE);

    public static final RegistryObject<RecipeType<JsonBrewingRecipe>> BREWING_TYPE =
            TYPES.register("brewing", () -> new RecipeType<>() {
                public String toString() { return "brewing"; }
            });

    public static final RegistryObject<RecipeSerializer<JsonBrewingRecipe>> BREWING_SERIALIZER =
            SERIALIZERS.register("brewing", JsonBrewingRecipe.Serializer::new);

    public static void register(IEventBus bus) {
        SERIALIZERS.register(bus);
        TYPES.register(bus);
    }
}
