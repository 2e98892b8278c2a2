// Stand-in for Minecraft's EntityModelSet: only the members corewithstuff calls.
package net.minecraft.client.model.geom;

public class EntityModelSet {
    private final java.util.Map<ModelLayerLocation, net.minecraft.client.model.geom.builders.LayerDefinition> roots = new java.util.HashMap<>();

    /** The layers the game and the mods registered (RegisterLayerDefinitions). */
    public java.util.Map<ModelLayerLocation, net.minecraft.client.model.geom.builders.LayerDefinition> roots() {
        return roots;
    }

    public ModelPart m_171103_(ModelLayerLocation layer) {
        net.minecraft.client.model.geom.builders.LayerDefinition definition = roots.get(layer);
        if (definition == null) throw new IllegalArgumentException("No model for layer " + layer);
        return definition.m_171564_();
    }
}
