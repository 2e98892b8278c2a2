// Stand-in for Minecraft's ModelResourceLocation: only the members corewithstuff calls.
package net.minecraft.client.resources.model;

public class ModelResourceLocation extends net.minecraft.resources.ResourceLocation {
    private final String variant;

    /**
     * Unlike Minecraft, the variant is not lowercased, so case matters in equals.
     */
    public ModelResourceLocation(net.minecraft.resources.ResourceLocation location, String variant) {
        super(location.m_135827_(), location.m_135815_());
        this.variant = variant;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ModelResourceLocation o && super.equals(o) && o.variant.equals(variant);
    }

    @Override
    public int hashCode() {
        return 31 * super.hashCode() + variant.hashCode();
    }

    @Override
    public String toString() {
        return super.toString() + "#" + variant;
    }
}
