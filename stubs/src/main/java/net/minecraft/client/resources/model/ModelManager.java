// Stand-in for Minecraft's ModelManager: only the members corewithstuff calls.
package net.minecraft.client.resources.model;

public class ModelManager {
    private final java.util.Map<ModelResourceLocation, BakedModel> models = new java.util.HashMap<>();
    private final BakedModel missing = BakedModel.missing();

    /** The baked model, or the missing model when none was loaded under that name. */
    public BakedModel m_119422_(ModelResourceLocation location) {
        return models.getOrDefault(location, missing);
    }
}
