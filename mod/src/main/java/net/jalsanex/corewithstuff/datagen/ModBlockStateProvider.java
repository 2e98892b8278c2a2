/*
 * Generates blockstate and model JSON for sixteen colored chromatix sets, each a full block, a
 * slab and stairs that share one texture. For each color it registers the full block with a cube
 * model and an item, the slab with the full block's model as its double form, and the stairs. It
 * then points the slab and stairs items at the block models those calls produced.
 */
package net.jalsanex.corewithstuff.datagen;

import net.minecraft.data.PackOutput;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraftforge.client.model.generators.BlockStateProvider;
import net.minecraftforge.common.data.ExistingFileHelper;
import net.minecraftforge.registries.RegistryObject;
import net.jalsanex.corewithstuff.block.ModBlocks;

public class ModBlockStateProvider extends BlockStateProvider {
    public ModBlockStateProvider(PackOutput output, ExistingFileHelper exFileHelper) {
        super(output, "corewithstuff", exFileHelper);
    }

    @Override
    protected void registerStatesAndModels() {
        // The color string must match the texture file name, since it becomes
        // block/<color>_chromatix; for "light_blue" the texture is
        // corewithstuff:block/light_blue_chromatix.
        registerChromatixSet(ModBlocks.WHITE_CHROMATIX_BLOCK, ModBlocks.WHITE_CHROMATIX_SLAB, ModBlocks.WHITE_CHROMATIX_STAIRS, "white");
        registerChromatixSet(ModBlocks.ORANGE_CHROMATIX_BLOCK, ModBlocks.ORANGE_CHROMATIX_SLAB, ModBlocks.ORANGE_CHROMATIX_STAIRS, "orange");
        registerChromatixSet(ModBlocks.MAGENTA_CHROMATIX_BLOCK, ModBlocks.MAGENTA_CHROMATIX_SLAB, ModBlocks.MAGENTA_CHROMATIX_STAIRS, "magenta");
        registerChromatixSet(ModBlocks.LIGHT_BLUE_CHROMATIX_BLOCK, ModBlocks.LIGHT_BLUE_CHROMATIX_SLAB, ModBlocks.LIGHT_BLUE_CHROMATIX_STAIRS, "light_blue");
        registerChromatixSet(ModBlocks.YELLOW_CHROMATIX_BLOCK, ModBlocks.YELLOW_CHROMATIX_SLAB, ModBlocks.YELLOW_CHROMATIX_STAIRS, "yellow");
        registerChromatixSet(ModBlocks.LIME_CHROMATIX_BLOCK, ModBlocks.LIME_CHROMATIX_SLAB, ModBlocks.LIME_CHROMATIX_STAIRS, "lime");
        registerChromatixSet(ModBlocks.PINK_CHROMATIX_BLOCK, ModBlocks.PINK_CHROMATIX_SLAB, ModBlocks.PINK_CHROMATIX_STAIRS, "pink");
        registerChromatixSet(ModBlocks.GRAY_CHROMATIX_BLOCK, ModBlocks.GRAY_CHROMATIX_SLAB, ModBlocks.GRAY_CHROMATIX_STAIRS, "gray");
        registerChromatixSet(ModBlocks.LIGHT_GRAY_CHROMATIX_BLOCK, ModBlocks.LIGHT_GRAY_CHROMATIX_SLAB, ModBlocks.LIGHT_GRAY_CHROMATIX_STAIRS, "light_gray");
        registerChromatixSet(ModBlocks.CYAN_CHROMATIX_BLOCK, ModBlocks.CYAN_CHROMATIX_SLAB, ModBlocks.CYAN_CHROMATIX_STAIRS, "cyan");
        registerChromatixSet(ModBlocks.PURPLE_CHROMATIX_BLOCK, ModBlocks.PURPLE_CHROMATIX_SLAB, ModBlocks.PURPLE_CHROMATIX_STAIRS, "purple");
        registerChromatixSet(ModBlocks.BLUE_CHROMATIX_BLOCK, ModBlocks.BLUE_CHROMATIX_SLAB, ModBlocks.BLUE_CHROMATIX_STAIRS, "blue");
        registerChromatixSet(ModBlocks.BROWN_CHROMATIX_BLOCK, ModBlocks.BROWN_CHROMATIX_SLAB, ModBlocks.BROWN_CHROMATIX_STAIRS, "brown");
        registerChromatixSet(ModBlocks.GREEN_CHROMATIX_BLOCK, ModBlocks.GREEN_CHROMATIX_SLAB, ModBlocks.GREEN_CHROMATIX_STAIRS, "green");
        registerChromatixSet(ModBlocks.RED_CHROMATIX_BLOCK, ModBlocks.RED_CHROMATIX_SLAB, ModBlocks.RED_CHROMATIX_STAIRS, "red");
        registerChromatixSet(ModBlocks.BLACK_CHROMATIX_BLOCK, ModBlocks.BLACK_CHROMATIX_SLAB, ModBlocks.BLACK_CHROMATIX_STAIRS, "black");
    }

    /**
     * Precondition: slab must hold a SlabBlock and stairs a StairBlock, otherwise the casts below
     * throw ClassCastException during generation.
     */
    private void registerChromatixSet(
            RegistryObject<Block> block,
            RegistryObject<Block> slab,
            RegistryObject<Block> stairs,
            String color
    ) {
        ResourceLocation texture = modLoc("block/" + color + "_chromatix");
        simpleBlockWithItem(block.get(),
                models().cubeAll(block.getId().m_135815_(), texture));
        // Side, bottom and top all use the same texture. The double slab reuses the full block's
        // model, referenced by block.getId(), instead of generating a new one.
        slabBlock(
                (SlabBlock) slab.get(),
                block.getId(),
                texture,
                texture,
                texture
        );
        // The slab item relies on the block model at block/<slab id path> that the slabBlock call
        // above generated, so it must keep this order.
        simpleBlockItem(slab.get(),
                models().getExistingFile(modLoc("block/" + slab.getId().m_135815_())));
        // All stair faces use the one texture.
        stairsBlock(
                (StairBlock) stairs.get(),
                texture
        );
        // Follows the same pattern as the slab item and points at the stairs block model that
        // stairsBlock produced just before.
        simpleBlockItem(stairs.get(),
                models().getExistingFile(modLoc("block/" + stairs.getId().m_135815_())));
    }
}
