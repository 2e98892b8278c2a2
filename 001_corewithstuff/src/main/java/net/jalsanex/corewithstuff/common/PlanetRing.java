package net.jalsanex.corewithstuff.common;

import net.minecraft.resources.ResourceLocation;

/**
 * An immutable ring entry of a hologram planet, built from one object in the "rings" array.
 */
public class PlanetRing {
    public final ResourceLocation texture;
    public final float rotationSpeed;
    public final String rotationDirection;
    public final ResourceLocation destination;

    public PlanetRing(ResourceLocation texture, float rotationSpeed, String rotationDirection, ResourceLocation destination) { 
        this.texture = texture; 
        this.rotationSpeed = rotationSpeed; 
        this.rotationDirection = rotationDirection; 
        this.destination = destination; 
    }
}
