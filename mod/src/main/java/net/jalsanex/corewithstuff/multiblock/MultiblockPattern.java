/*
 * Parses one multiblock definition from JSON into a 3D block grid, and checks whether the world
 * around a controller block matches it. The constructor resolves the controller and the character
 * keys to blocks. It fills layers indexed [y][z][x] and records the controller's cell in the grid.
 * checkMultiblock uses that cell to locate the grid origin from the controller's world position.
 */
package net.jalsanex.corewithstuff.multiblock;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public class MultiblockPattern {
    private final Block controller;
    private final Block[][][] layers;
    private final int width, height, depth;
    /**
     * Stays BlockPos.f_121853_ when the controller block never appears in the pattern.
     */
    private BlockPos controllerOffset = BlockPos.f_121853_;
    private ResourceLocation gui;

    public MultiblockPattern(JsonObject json) {
        this.controller = BuiltInRegistries.f_256975_.m_7745_(new ResourceLocation(json.get("controller").getAsString()));
        if (json.has("gui")) {
            this.gui = new ResourceLocation(json.get("gui").getAsString());
        }

        JsonObject keysJson = json.getAsJsonObject("keys");
        Map<Character, Block> keyMap = new HashMap<>();
        // A space maps to Blocks.f_50016_ unless keys redefines it. Only the first character of
        // each key counts, and a later key with the same first character replaces an earlier one.
        keyMap.put(' ', Blocks.f_50016_);
        for (Map.Entry<String, JsonElement> entry : keysJson.entrySet()) {
            keyMap.put(entry.getKey().charAt(0), BuiltInRegistries.f_256975_.m_7745_(new ResourceLocation(entry.getValue().getAsString())));
        }

        JsonArray patternJson = json.getAsJsonArray("pattern");
        // Sizes come from the first layer and its first row: for pattern [["AC", " A"]], height is
        // 1, depth 2 and width 2. Later layers need at least depth rows; any extra rows are
        // ignored.
        this.height = patternJson.size();
        this.depth = patternJson.get(0).getAsJsonArray().size();
        this.width = patternJson.get(0).getAsJsonArray().get(0).getAsString().length();
        this.layers = new Block[height][depth][width];

        for (int y = 0; y < height; y++) {
            JsonArray layerJson = patternJson.get(y).getAsJsonArray();
            for (int z = 0; z < depth; z++) {
                String row = layerJson.get(z).getAsString();
                for (int x = 0; x < width; x++) {
                    // Short rows are padded with spaces and long rows are cut at width. Characters
                    // missing from keys also become Blocks.f_50016_.
                    char c = x < row.length() ? row.charAt(x) : ' ';
                    Block block = keyMap.getOrDefault(c, Blocks.f_50016_);
                    layers[y][z][x] = block;
                    if (block == controller) {
                        // The scan runs y, then z, then x, so a repeated controller takes its
                        // offset from the last occurrence. In the example above, C gives (1, 0,
                        // 0).
                        controllerOffset = new BlockPos(x, y, z);
                    }
                }
            }
        }
    }

    public boolean checkMultiblock(Level level, BlockPos controllerWorldPos) {
        BlockPos startPos = controllerWorldPos.m_7918_(-controllerOffset.m_123341_(), -controllerOffset.m_123342_(), -controllerOffset.m_123343_());
        for (int y = 0; y < height; y++) {
            for (int z = 0; z < depth; z++) {
                for (int x = 0; x < width; x++) {
                    Block expected = layers[y][z][x];
                    // Cells holding Blocks.f_50016_ are never tested, so spaces and unmapped
                    // characters accept any block. The first mismatch returns false.
                    if (expected != Blocks.f_50016_) {
                        if (!level.m_8055_(startPos.m_7918_(x, y, z)).m_60713_(expected)) return false;
                    }
                }
            }
        }
        return true;
    }

    public ResourceLocation getGuiId() { return gui; }
    public Block getController() { return controller; }
    public Block[][][] getLayers() { return layers; }
    public BlockPos getControllerOffset() { return controllerOffset; }
    public int getWidth() { return width; }
    public int getHeight() { return height; }
    public int getDepth() { return depth; }
}
