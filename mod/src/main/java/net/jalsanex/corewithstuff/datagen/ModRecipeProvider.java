/*
 * Generates the chromatix crafting recipes and hands each one to the writer passed to m_245200_. A
 * local record ties each colour name to its block, slab and stairs registry objects and its dye.
 * Three shared ingredients built from all sixteen sets let recipes accept a piece of any colour.
 * Three fixed-id recipes are written first, then the loop writes nine per set, 147 in all, each id
 * made unique by the set's name.
 */
package net.jalsanex.corewithstuff.datagen;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.data.PackOutput;
import net.minecraft.data.recipes.FinishedRecipe;
import net.minecraft.data.recipes.RecipeCategory;
import net.minecraft.data.recipes.RecipeProvider;
import net.minecraft.data.recipes.ShapedRecipeBuilder;
import net.minecraft.data.recipes.ShapelessRecipeBuilder;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.common.crafting.conditions.IConditionBuilder;
import net.minecraftforge.registries.RegistryObject;
import net.jalsanex.corewithstuff.block.ModBlocks;
import net.jalsanex.corewithstuff.item.ModItems;

public class ModRecipeProvider extends RecipeProvider implements IConditionBuilder {
    public ModRecipeProvider(PackOutput pOutput) {
        super(pOutput);
    }

    /**
     * Returns nothing; every recipe reaches pWriter through the m_176500_ call that ends its
     * builder chain, with the id as the second argument.
     */
    @Override
    protected void m_245200_(Consumer<FinishedRecipe> pWriter) {

        // Local record, visible only inside this method. The name goes into every per-colour
        // recipe id, so two sets with the same name would produce duplicate ids.
        record ChromatixSet(String name, RegistryObject<Block> block, RegistryObject<Block> slab, RegistryObject<Block> stair, Item dye) {}
        // Sixteen sets. Adding one here also adds it to each shared any-colour ingredient and
        // gives it all nine per-colour recipes.
        var sets = List.of(
                new ChromatixSet("white", ModBlocks.WHITE_CHROMATIX_BLOCK, ModBlocks.WHITE_CHROMATIX_SLAB, ModBlocks.WHITE_CHROMATIX_STAIRS, Items.f_42535_),
                new ChromatixSet("orange", ModBlocks.ORANGE_CHROMATIX_BLOCK, ModBlocks.ORANGE_CHROMATIX_SLAB, ModBlocks.ORANGE_CHROMATIX_STAIRS, Items.f_42536_),
                new ChromatixSet("magenta", ModBlocks.MAGENTA_CHROMATIX_BLOCK, ModBlocks.MAGENTA_CHROMATIX_SLAB, ModBlocks.MAGENTA_CHROMATIX_STAIRS, Items.f_42537_),
                new ChromatixSet("light_blue", ModBlocks.LIGHT_BLUE_CHROMATIX_BLOCK, ModBlocks.LIGHT_BLUE_CHROMATIX_SLAB, ModBlocks.LIGHT_BLUE_CHROMATIX_STAIRS, Items.f_42538_),
                new ChromatixSet("yellow", ModBlocks.YELLOW_CHROMATIX_BLOCK, ModBlocks.YELLOW_CHROMATIX_SLAB, ModBlocks.YELLOW_CHROMATIX_STAIRS, Items.f_42539_),
                new ChromatixSet("lime", ModBlocks.LIME_CHROMATIX_BLOCK, ModBlocks.LIME_CHROMATIX_SLAB, ModBlocks.LIME_CHROMATIX_STAIRS, Items.f_42540_),
                new ChromatixSet("pink", ModBlocks.PINK_CHROMATIX_BLOCK, ModBlocks.PINK_CHROMATIX_SLAB, ModBlocks.PINK_CHROMATIX_STAIRS, Items.f_42489_),
                new ChromatixSet("gray", ModBlocks.GRAY_CHROMATIX_BLOCK, ModBlocks.GRAY_CHROMATIX_SLAB, ModBlocks.GRAY_CHROMATIX_STAIRS, Items.f_42490_),
                new ChromatixSet("light_gray", ModBlocks.LIGHT_GRAY_CHROMATIX_BLOCK, ModBlocks.LIGHT_GRAY_CHROMATIX_SLAB, ModBlocks.LIGHT_GRAY_CHROMATIX_STAIRS, Items.f_42491_),
                new ChromatixSet("cyan", ModBlocks.CYAN_CHROMATIX_BLOCK, ModBlocks.CYAN_CHROMATIX_SLAB, ModBlocks.CYAN_CHROMATIX_STAIRS, Items.f_42492_),
                new ChromatixSet("purple", ModBlocks.PURPLE_CHROMATIX_BLOCK, ModBlocks.PURPLE_CHROMATIX_SLAB, ModBlocks.PURPLE_CHROMATIX_STAIRS, Items.f_42493_),
                new ChromatixSet("blue", ModBlocks.BLUE_CHROMATIX_BLOCK, ModBlocks.BLUE_CHROMATIX_SLAB, ModBlocks.BLUE_CHROMATIX_STAIRS, Items.f_42494_),
                new ChromatixSet("brown", ModBlocks.BROWN_CHROMATIX_BLOCK, ModBlocks.BROWN_CHROMATIX_SLAB, ModBlocks.BROWN_CHROMATIX_STAIRS, Items.f_42495_),
                new ChromatixSet("green", ModBlocks.GREEN_CHROMATIX_BLOCK, ModBlocks.GREEN_CHROMATIX_SLAB, ModBlocks.GREEN_CHROMATIX_STAIRS, Items.f_42496_),
                new ChromatixSet("red", ModBlocks.RED_CHROMATIX_BLOCK, ModBlocks.RED_CHROMATIX_SLAB, ModBlocks.RED_CHROMATIX_STAIRS, Items.f_42497_),
                new ChromatixSet("black", ModBlocks.BLACK_CHROMATIX_BLOCK, ModBlocks.BLACK_CHROMATIX_SLAB, ModBlocks.BLACK_CHROMATIX_STAIRS, Items.f_42498_)
        );

        // Accepts any of the sixteen chromatix blocks. Each get() resolves a registry object, so
        // this line needs the blocks to be registered already. Slabs and stairs follow the same
        // pattern.
        Ingredient allBlocks = Ingredient.m_43929_(sets.stream().map(s -> s.block().get()).toArray(Block[]::new));
        Ingredient allSlabs = Ingredient.m_43929_(sets.stream().map(s -> s.slab().get()).toArray(Block[]::new));
        Ingredient allStairs = Ingredient.m_43929_(sets.stream().map(s -> s.stair().get()).toArray(Block[]::new));

        // Reset: one chromatix block of any colour, with no dye, gives one white block. The id is
        // fixed, so the recipe is written once, outside the loop; inside it, the same id would be
        // written sixteen times.
        ShapelessRecipeBuilder.m_246517_(RecipeCategory.BUILDING_BLOCKS, ModBlocks.WHITE_CHROMATIX_BLOCK.get(), 1)
                .m_126184_(allBlocks)
                .m_126132_("has_chromatix", RecipeProvider.m_125977_(ModBlocks.WHITE_CHROMATIX_BLOCK.get()))
                .m_176500_(pWriter, "corewithstuff:reset_chromatix_block");

        // Same reset for slabs, and below for stairs. Each uses its own shared ingredient, so a
        // slab never becomes a block.
        ShapelessRecipeBuilder.m_246517_(RecipeCategory.BUILDING_BLOCKS, ModBlocks.WHITE_CHROMATIX_SLAB.get(), 1)
                .m_126184_(allSlabs)
                .m_126132_("has_chromatix", RecipeProvider.m_125977_(ModBlocks.WHITE_CHROMATIX_SLAB.get()))
                .m_176500_(pWriter, "corewithstuff:reset_chromatix_slab");

        ShapelessRecipeBuilder.m_246517_(RecipeCategory.BUILDING_BLOCKS, ModBlocks.WHITE_CHROMATIX_STAIRS.get(), 1)
                .m_126184_(allStairs)
                .m_126132_("has_chromatix", RecipeProvider.m_125977_(ModBlocks.WHITE_CHROMATIX_STAIRS.get()))
                .m_176500_(pWriter, "corewithstuff:reset_chromatix_stairs");

        // Each pass writes nine recipes for one set. The first puts P in the centre, four dyes in
        // the corners and four G items on the edges, and yields 8 blocks. The bulk and single
        // recipes accept any colour, including this one.
        for (var set : sets) {
            // Block Craftings
            ShapedRecipeBuilder.m_246608_(RecipeCategory.BUILDING_BLOCKS, set.block().get(), 8)
                    .m_126130_("DGD").m_126130_("GPG").m_126130_("DGD")
                    .m_126127_('D', set.dye())
                    .m_126127_('G', Items.f_42525_)
                    .m_126127_('P', ModItems.PLASTIC_SHEET.get())
                    .m_126132_("has_plastic", RecipeProvider.m_125977_(ModItems.PLASTIC_SHEET.get()))
                    .m_176500_(pWriter, "corewithstuff:" + set.name + "_chromatix_block_base");

            // Bulk recolour: eight chromatix blocks of any colours, even mixed, around one dye
            // give 8 of this colour, so only the dye is used up. The has_chromatix criterion
            // checks only this colour's block. The slab and stairs bulk recipes below use the same
            // 8-around-1 layout.
            ShapedRecipeBuilder.m_246608_(RecipeCategory.BUILDING_BLOCKS, set.block().get(), 8)
                    .m_126130_("BBB").m_126130_("BDB").m_126130_("BBB")
                    .m_126124_('B', allBlocks)
                    .m_126127_('D', set.dye())
                    .m_126132_("has_chromatix", RecipeProvider.m_125977_(set.block().get()))
                    .m_176500_(pWriter, "corewithstuff:" + set.name + "_chromatix_block_bulk");

            // Slab Craftings
            ShapedRecipeBuilder.m_246608_(RecipeCategory.BUILDING_BLOCKS, set.slab().get(), 8)
                    .m_126130_("SSS").m_126130_("SDS").m_126130_("SSS")
                    .m_126124_('S', allSlabs)
                    .m_126127_('D', set.dye())
                    .m_126132_("has_chromatix", RecipeProvider.m_125977_(set.slab().get()))
                    .m_176500_(pWriter, "corewithstuff:" + set.name + "_chromatix_slab_bulk");

            // Stair Craftings
            ShapedRecipeBuilder.m_246608_(RecipeCategory.BUILDING_BLOCKS, set.stair().get(), 8)
                    .m_126130_("RRR").m_126130_("RDR").m_126130_("RRR")
                    .m_126124_('R', allStairs)
                    .m_126127_('D', set.dye())
                    .m_126132_("has_chromatix", RecipeProvider.m_125977_(set.stair().get()))
                    .m_176500_(pWriter, "corewithstuff:" + set.name + "_chromatix_stairs_bulk");

            // Recolor a single block, slab or stair of any color with one dye
            ShapelessRecipeBuilder.m_246517_(RecipeCategory.BUILDING_BLOCKS, set.block().get(), 1)
                    .m_126184_(allBlocks)
                    .m_126209_(set.dye())
                    .m_126132_("has_chromatix", RecipeProvider.m_125977_(set.block().get()))
                    .m_176500_(pWriter, "corewithstuff:" + set.name + "_chromatix_block_single");

            // One slab of any colour plus this dye gives one slab of this colour. For white it
            // differs from the reset recipe only by the dye.
            ShapelessRecipeBuilder.m_246517_(RecipeCategory.BUILDING_BLOCKS, set.slab().get(), 1)
                    .m_126184_(allSlabs)
                    .m_126209_(set.dye())
                    .m_126132_("has_chromatix", RecipeProvider.m_125977_(set.slab().get()))
                    .m_176500_(pWriter, "corewithstuff:" + set.name + "_chromatix_slab_single");

            // The ids end in _single, so they don't clash with the _bulk ids written for the same
            // set.
            ShapelessRecipeBuilder.m_246517_(RecipeCategory.BUILDING_BLOCKS, set.stair().get(), 1)
                    .m_126184_(allStairs)
                    .m_126209_(set.dye())
                    .m_126132_("has_chromatix", RecipeProvider.m_125977_(set.stair().get()))
                    .m_176500_(pWriter, "corewithstuff:" + set.name + "_chromatix_stairs_single");

            // From chromatix_block to slab and stair variations
            ShapedRecipeBuilder.m_246608_(RecipeCategory.BUILDING_BLOCKS, set.slab().get(), 6)
                    .m_126130_("BBB")
                    .m_126127_('B', set.block().get())
                    .m_126132_("has_block", RecipeProvider.m_125977_(set.block().get()))
                    .m_176500_(pWriter, "corewithstuff:" + set.name + "_chromatix_slab_from_block");

            // The slab recipe above turns three blocks in one row into 6 slabs. This staircase
            // shape uses 1+2+3 = 6 blocks for 4 stairs, and its blank cells must stay empty.
            ShapedRecipeBuilder.m_246608_(RecipeCategory.BUILDING_BLOCKS, set.stair().get(), 4)
                    .m_126130_("B  ").m_126130_("BB ").m_126130_("BBB")
                    .m_126127_('B', set.block().get())
                    .m_126132_("has_block", RecipeProvider.m_125977_(set.block().get()))
                    .m_176500_(pWriter, "corewithstuff:" + set.name + "_chromatix_stairs_from_block");
        }
    }
}
