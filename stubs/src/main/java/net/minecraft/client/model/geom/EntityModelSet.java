// Stand-in for Minecraft's EntityModelSet: only the members corewithstuff calls.
package net.minecraft.client.model.geom;

public class EntityModelSet {
    private final java.util.Map<ModelLayerLocation, net.minecraft.client.model.geom.builders.LayerDefinition> roots = new java.util.HashMap<>();

    /** The game's own layers (LayerDefinitions.createRoots): here only the player's. */
    public EntityModelSet() {
        // Only the player layers are added here, unlike the game's full set.
        for (boolean slim : new boolean[] {false, true}) {
            roots.put(slim ? ModelLayers.f_171166_ : ModelLayers.f_171162_, net.minecraft.client.model.geom.builders.LayerDefinition.m_171565_(
                    net.minecraft.client.model.PlayerModel.m_170825_(new net.minecraft.client.model.geom.builders.CubeDeformation(0.0F), slim), 64, 64));
        }
    }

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
