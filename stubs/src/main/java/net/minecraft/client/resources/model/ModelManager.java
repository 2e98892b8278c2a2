// Stand-in for Minecraft's ModelManager: only the members corewithstuff calls.
package net.minecraft.client.resources.model;

public class ModelManager {
    private final java.util.Map<ModelResourceLocation, BakedModel> models = new java.util.HashMap<>();
    private final BakedModel missing = BakedModel.missing();

    private final java.util.Map<net.minecraft.resources.ResourceLocation, net.minecraft.client.renderer.texture.TextureAtlas> atlases = new java.util.HashMap<>();

    public net.minecraft.client.renderer.texture.TextureAtlas m_119428_(net.minecraft.resources.ResourceLocation location) {
        return atlases.computeIfAbsent(location, l -> new net.minecraft.client.renderer.texture.TextureAtlas());
    }

    /** The baked model, or the missing model when none was loaded under that name. */
    public BakedModel m_119422_(ModelResourceLocation location) {
        return models.getOrDefault(location, missing);
    }
}
