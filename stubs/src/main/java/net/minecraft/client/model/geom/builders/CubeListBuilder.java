// Stand-in for Minecraft's CubeListBuilder: only the members corewithstuff calls.
package net.minecraft.client.model.geom.builders;

public class CubeListBuilder {
    /** Each cube as min x, y, z and max x, y, z, grown by its deformation. */
    final java.util.List<float[]> cubes = new java.util.ArrayList<>();

    public static CubeListBuilder m_171558_() {
        return new CubeListBuilder();
    }

    /** The texture offset of the next cubes; no texture is sampled here. */
    public CubeListBuilder m_171514_(int u, int v) {
        // u and v are dropped here; the game maps UVs from them.
        return this;
    }

    public CubeListBuilder m_171488_(float x, float y, float z, float width, float height, float depth, CubeDeformation deformation) {
        float g = deformation.grow;
        cubes.add(new float[] {x - g, y - g, z - g, x + width + g, y + height + g, z + depth + g});
        return this;
    }
}
