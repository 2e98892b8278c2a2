/*
 * Generates item model JSON during data generation. Only CELESTIAL_CHEESE gets a model here: a
 * flat item/generated model whose single layer is the texture named after the item's id.
 */
package net.jalsanex.corewithstuff.datagen;

import net.minecraft.data.PackOutput;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraftforge.client.model.generators.ItemModelBuilder;
import net.minecraftforge.client.model.generators.ItemModelProvider;
import net.minecraftforge.common.data.ExistingFileHelper;
import net.minecraftforge.registries.RegistryObject;
import net.jalsanex.corewithstuff.item.ModItems;

public class ModItemModelProvider extends ItemModelProvider {
    public ModItemModelProvider(PackOutput output, ExistingFileHelper existingFileHelper) {
        super(output, "corewithstuff", existingFileHelper);
    }

    @Override
    protected void registerModels() {
        simpleItem(ModItems.CELESTIAL_CHEESE);
    }

    /**
     * For an item whose id path is p, writes model p with texture corewithstuff:item/p on layer0,
     * so the texture file must use that same name.
     */
    private ItemModelBuilder simpleItem(RegistryObject<Item> item) {
        return withExistingParent(item.getId().m_135815_(),
                new ResourceLocation("item/generated"))
                .texture("layer0",
                        new ResourceLocation("corewithstuff", "item/" + item.getId().m_135815_()));
    }
}
