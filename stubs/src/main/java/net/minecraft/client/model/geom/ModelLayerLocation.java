// Stand-in for Minecraft's ModelLayerLocation: only the members corewithstuff calls.
package net.minecraft.client.model.geom;

public final class ModelLayerLocation {
    private final net.minecraft.resources.ResourceLocation model;
    private final String layer;

    public ModelLayerLocation(net.minecraft.resources.ResourceLocation model, String layer) {
        this.model = model;
        this.layer = layer;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ModelLayerLocation o && o.model.equals(model) && o.layer.equals(layer);
    }

    @Override
    public int hashCode() {
        return 31 * model.hashCode() + layer.hashCode();
    }

    @Override
    public String toString() {
        return model + "#" + layer;
    }
}
