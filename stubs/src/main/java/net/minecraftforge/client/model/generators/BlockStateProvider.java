// Stand-in for Forge's BlockStateProvider: only the members corewithstuff calls.
package net.minecraftforge.client.model.generators;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.data.PackOutput;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraftforge.common.data.ExistingFileHelper;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Collects block states (per block: variant -> model), block models and block item models; writes no
 * files. A slab's variants are type=bottom/top/double, a stair's shape=straight/inner/outer.
 */
public abstract class BlockStateProvider {
    protected final String modid;
    private final BlockModelProvider blockModels;
    private final ItemModelProvider itemModels;
    public final Map<Block, Map<String, ModelFile>> registeredBlocks = new LinkedHashMap<>();

    public BlockStateProvider(PackOutput output, String modid, ExistingFileHelper exFileHelper) {
        this.modid = modid;
        this.blockModels = new BlockModelProvider(output, modid, exFileHelper) {
            @Override
            protected void registerModels() {
            }
        };
        this.itemModels = new ItemModelProvider(output, modid, exFileHelper) {
            @Override
            protected void registerModels() {
            }
        };
    }

    protected abstract void registerStatesAndModels();

    public BlockModelProvider models() {
        return blockModels;
    }

    public ResourceLocation modLoc(String name) {
        return new ResourceLocation(modid, name);
    }

    private String name(Block block) {
        return ForgeRegistries.BLOCKS.getKey(block).m_135815_();
    }

    public void simpleBlockWithItem(Block block, ModelFile model) {
        registeredBlocks.put(block, Map.of("", model));
        simpleBlockItem(block, model);
    }

    public void simpleBlockItem(Block block, ModelFile model) {
        itemModels.getBuilder(name(block)).parent(model);
    }

    public void slabBlock(SlabBlock block, ResourceLocation doubleslab, ResourceLocation side, ResourceLocation bottom, ResourceLocation top) {
        String name = name(block);
        Map<String, ModelFile> variants = new LinkedHashMap<>();
        variants.put("type=bottom", sided(name, "block/slab", side, bottom, top));
        variants.put("type=top", sided(name + "_top", "block/slab_top", side, bottom, top));
        variants.put("type=double", new ModelFile(doubleslab));
        registeredBlocks.put(block, variants);
    }

    public void stairsBlock(StairBlock block, ResourceLocation texture) {
        String name = name(block);
        Map<String, ModelFile> variants = new LinkedHashMap<>();
        // Keys only by shape; Forge's stairsBlock also covers every facing and half, with
        // rotations.
        variants.put("shape=straight", sided(name, "block/stairs", texture, texture, texture));
        variants.put("shape=inner", sided(name + "_inner", "block/inner_stairs", texture, texture, texture));
        variants.put("shape=outer", sided(name + "_outer", "block/outer_stairs", texture, texture, texture));
        registeredBlocks.put(block, variants);
    }

    private BlockModelBuilder sided(String name, String parent, ResourceLocation side, ResourceLocation bottom, ResourceLocation top) {
        return blockModels.withExistingParent(name, new ResourceLocation(parent))
                .texture("side", side).texture("bottom", bottom).texture("top", top);
    }
}
