/*
 * Value holder for one universe: an id, a display name, the dimension it lives in, a boundary
 * radius, a transition height and a packed ambient colour, all set once in the constructor and
 * never changed.
 */
package net.jalsanex.corewithstuff.common.cosmic;

import net.minecraft.resources.ResourceLocation;

/** One universe from data/<ns>/cws_universes: the dimension that holds its galaxies. */
public final class UniverseDefinition {
    public final ResourceLocation id;
    public final String displayName;
    public final ResourceLocation dimension;
    public final double boundaryRadius;
    public final double transitionHeight;
    public final int ambientColor;

    /**
     * No argument is checked here, so null ids or negative distances are stored as given.
     */
    public UniverseDefinition(ResourceLocation id, String displayName, ResourceLocation dimension,
                              double boundaryRadius, double transitionHeight, int ambientColor) {
        this.id = id;
        this.displayName = displayName;
        this.dimension = dimension;
        this.boundaryRadius = boundaryRadius;
        this.transitionHeight = transitionHeight;
        this.ambientColor = ambientColor;
    }
}
