// Stand-in for Minecraft's LayerDefinition: only the members corewithstuff calls.
package net.minecraft.client.model.geom.builders;

public class LayerDefinition {
    private final MeshDefinition mesh;

    private LayerDefinition(MeshDefinition mesh) {
        this.mesh = mesh;
    }

    public static LayerDefinition m_171565_(MeshDefinition mesh, int textureWidth, int textureHeight) {
        // The texture size is dropped here, while the game keeps it for the cubes' UVs.
        return new LayerDefinition(mesh);
    }

    public net.minecraft.client.model.geom.ModelPart m_171564_() {
        return mesh.m_171576_().bake();
    }
}
