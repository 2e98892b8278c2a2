/*
 * Generates the en_us language file for the corewithstuff namespace during data generation. Each
 * of the sixteen chromatix colors adds three names, one each for the full block, slab and stairs,
 * all built from the same display color word.
 */
package net.jalsanex.corewithstuff.datagen;

import net.minecraft.data.PackOutput;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.common.data.LanguageProvider;
import net.minecraftforge.registries.RegistryObject;
import net.jalsanex.corewithstuff.block.ModBlocks;

public class ModLanguageProvider extends LanguageProvider {
    public ModLanguageProvider(PackOutput output) {
        super(output, "corewithstuff", "en_us");
    }

    @Override
    protected void addTranslations() {
        // The display names are passed separately from the registry objects, so a color added to
        // ModBlocks needs a matching line here to get a name. Multi-word colors are written with a
        // space and capitals, such as "Light Blue", unlike the underscored ids.
        addChromatixTranslations(ModBlocks.WHITE_CHROMATIX_BLOCK, ModBlocks.WHITE_CHROMATIX_SLAB, ModBlocks.WHITE_CHROMATIX_STAIRS, "White");
        addChromatixTranslations(ModBlocks.ORANGE_CHROMATIX_BLOCK, ModBlocks.ORANGE_CHROMATIX_SLAB, ModBlocks.ORANGE_CHROMATIX_STAIRS, "Orange");
        addChromatixTranslations(ModBlocks.MAGENTA_CHROMATIX_BLOCK, ModBlocks.MAGENTA_CHROMATIX_SLAB, ModBlocks.MAGENTA_CHROMATIX_STAIRS, "Magenta");
        addChromatixTranslations(ModBlocks.LIGHT_BLUE_CHROMATIX_BLOCK, ModBlocks.LIGHT_BLUE_CHROMATIX_SLAB, ModBlocks.LIGHT_BLUE_CHROMATIX_STAIRS, "Light Blue");
        addChromatixTranslations(ModBlocks.YELLOW_CHROMATIX_BLOCK, ModBlocks.YELLOW_CHROMATIX_SLAB, ModBlocks.YELLOW_CHROMATIX_STAIRS, "Yellow");
        addChromatixTranslations(ModBlocks.LIME_CHROMATIX_BLOCK, ModBlocks.LIME_CHROMATIX_SLAB, ModBlocks.LIME_CHROMATIX_STAIRS, "Lime");
        addChromatixTranslations(ModBlocks.PINK_CHROMATIX_BLOCK, ModBlocks.PINK_CHROMATIX_SLAB, ModBlocks.PINK_CHROMATIX_STAIRS, "Pink");
        addChromatixTranslations(ModBlocks.GRAY_CHROMATIX_BLOCK, ModBlocks.GRAY_CHROMATIX_SLAB, ModBlocks.GRAY_CHROMATIX_STAIRS, "Gray");
        addChromatixTranslations(ModBlocks.LIGHT_GRAY_CHROMATIX_BLOCK, ModBlocks.LIGHT_GRAY_CHROMATIX_SLAB, ModBlocks.LIGHT_GRAY_CHROMATIX_STAIRS, "Light Gray");
        addChromatixTranslations(ModBlocks.CYAN_CHROMATIX_BLOCK, ModBlocks.CYAN_CHROMATIX_SLAB, ModBlocks.CYAN_CHROMATIX_STAIRS, "Cyan");
        addChromatixTranslations(ModBlocks.PURPLE_CHROMATIX_BLOCK, ModBlocks.PURPLE_CHROMATIX_SLAB, ModBlocks.PURPLE_CHROMATIX_STAIRS, "Purple");
        addChromatixTranslations(ModBlocks.BLUE_CHROMATIX_BLOCK, ModBlocks.BLUE_CHROMATIX_SLAB, ModBlocks.BLUE_CHROMATIX_STAIRS, "Blue");
        addChromatixTranslations(ModBlocks.BROWN_CHROMATIX_BLOCK, ModBlocks.BROWN_CHROMATIX_SLAB, ModBlocks.BROWN_CHROMATIX_STAIRS, "Brown");
        addChromatixTranslations(ModBlocks.GREEN_CHROMATIX_BLOCK, ModBlocks.GREEN_CHROMATIX_SLAB, ModBlocks.GREEN_CHROMATIX_STAIRS, "Green");
        addChromatixTranslations(ModBlocks.RED_CHROMATIX_BLOCK, ModBlocks.RED_CHROMATIX_SLAB, ModBlocks.RED_CHROMATIX_STAIRS, "Red");
        addChromatixTranslations(ModBlocks.BLACK_CHROMATIX_BLOCK, ModBlocks.BLACK_CHROMATIX_SLAB, ModBlocks.BLACK_CHROMATIX_STAIRS, "Black");
    }

    /**
     * Builds each name by appending a fixed suffix to colorName; for "Light Gray" the entries are
     * "Light Gray Chromatix", "Light Gray Chromatix Slab" and "Light Gray Chromatix Stairs".
     */
    private void addChromatixTranslations(
            RegistryObject<Block> block,
            RegistryObject<Block> slab,
            RegistryObject<Block> stairs,
            String colorName
    ) {
        // The translation key comes from the block itself through add(Block, String), so the names
        // follow whatever ids the blocks were registered under.
        add(block.get(), colorName + " Chromatix");
        // The slab and stairs entries are separate from the full block's, so each one appears as
        // its own key in the file.
        add(slab.get(), colorName + " Chromatix Slab");
        add(stairs.get(), colorName + " Chromatix Stairs");
    }
}
