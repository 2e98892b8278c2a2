/*
 * Holds one ring drawn around a hologram planet: its texture, spin, optional destination
 * dimension, geometry and an optional meteor belt. Every field is final. The two shorter
 * constructors chain into the full one and fill in defaults, and the with- methods return a
 * changed copy instead of mutating.
 */
package net.jalsanex.corewithstuff.common;

import java.util.Locale;

import net.minecraft.resources.ResourceLocation;

public class PlanetRing {
    public final ResourceLocation texture;
    public final float rotationSpeed;
    public final String rotationDirection;
    /**
     * Null when the source JSON has no "destination" for this ring.
     */
    public final ResourceLocation destination;

    /**
     * The four-argument constructor sets these to 0, 0, 1.3, 2.6 and 0.85.
     */
    public final float tiltX, tiltZ, innerRadius, outerRadius, opacity;
    /** A belt of rocks drawn (and optionally collided with) along the ring. */
    public final boolean meteorRing;
    public final ResourceLocation meteorTexture;
    public final MeteorShape meteorShape;
    public final int meteorCount;
    public final float meteorMinSize, meteorMaxSize, meteorThickness, meteorIrregularity;
    public final long meteorSeed;
    public final float meteorFadeStart, meteorFadeEnd;
    public final boolean meteorCollision;
    public final float meteorCollisionDistance, meteorRestitution;

    /** How the rocks of a meteor ring are shaped; AUTO follows the client's ring setting. */
    public enum MeteorShape {
        AUTO,
        IRREGULAR;

        /** Unknown or empty text is AUTO. */
        public static MeteorShape parse(String value) {
            // The text is trimmed and upper-cased with Locale.ROOT, so " irregular " yields
            // IRREGULAR, and a null value yields AUTO.
            if (value == null) return AUTO;
            try {
                return valueOf(value.trim().toUpperCase(Locale.ROOT));
            } catch (IllegalArgumentException ignored) {
                return AUTO;
            }
        }
    }

    public PlanetRing(ResourceLocation texture, float rotationSpeed, String rotationDirection, ResourceLocation destination) { 
        // Gives an untilted ring from radius 1.3 to 2.6 at opacity 0.85, with no meteors.
        this(texture, rotationSpeed, rotationDirection, destination, 0.0f, 0.0f, 1.3f, 2.6f, 0.85f);
    }

    public PlanetRing(ResourceLocation texture, float rotationSpeed, String rotationDirection, ResourceLocation destination,
                      float tiltX, float tiltZ, float innerRadius, float outerRadius, float opacity) {
        // Meteor defaults: belt off, meteor texture equal to the ring texture, shape AUTO, count
        // 0, sizes 1.5 to 8.0, thickness 0.12, irregularity 0.65, seed 0, both fade values 0,
        // collision off, collision distance 384 and restitution 0.58.
        this(texture, rotationSpeed, rotationDirection, destination, tiltX, tiltZ, innerRadius, outerRadius, opacity,
                false, texture, MeteorShape.AUTO, 0, 1.5f, 8.0f, 0.12f, 0.65f, 0L, 0.0f, 0.0f, false, 384.0f, 0.58f);
    }

    /**
     * Values are stored as given, with no range checks.
     */
    public PlanetRing(ResourceLocation texture, float rotationSpeed, String rotationDirection, ResourceLocation destination,
                      float tiltX, float tiltZ, float innerRadius, float outerRadius, float opacity,
                      boolean meteorRing, ResourceLocation meteorTexture, MeteorShape meteorShape, int meteorCount,
                      float meteorMinSize, float meteorMaxSize, float meteorThickness, float meteorIrregularity,
                      long meteorSeed, float meteorFadeStart, float meteorFadeEnd, boolean meteorCollision,
                      float meteorCollisionDistance, float meteorRestitution) {
        this.texture = texture; 
        this.rotationSpeed = rotationSpeed; 
        this.rotationDirection = rotationDirection; 
        this.destination = destination; 
        this.tiltX = tiltX;
        this.tiltZ = tiltZ;
        this.innerRadius = innerRadius;
        this.outerRadius = outerRadius;
        this.opacity = opacity;
        this.meteorRing = meteorRing;
        // A null meteor texture falls back to the ring texture, and a null shape to AUTO, so
        // neither field is ever null unless texture itself is null.
        this.meteorTexture = meteorTexture == null ? texture : meteorTexture;
        this.meteorShape = meteorShape == null ? MeteorShape.AUTO : meteorShape;
        this.meteorCount = meteorCount;
        this.meteorMinSize = meteorMinSize;
        this.meteorMaxSize = meteorMaxSize;
        this.meteorThickness = meteorThickness;
        this.meteorIrregularity = meteorIrregularity;
        this.meteorSeed = meteorSeed;
        this.meteorFadeStart = meteorFadeStart;
        this.meteorFadeEnd = meteorFadeEnd;
        this.meteorCollision = meteorCollision;
        this.meteorCollisionDistance = meteorCollisionDistance;
        this.meteorRestitution = meteorRestitution;
    }

    /**
     * Replaces texture, speed, tilts, radii, opacity, meteorRing and meteorCount, and keeps
     * direction, destination and the other meteor fields. meteorTexture is copied from this ring,
     * so a new ring texture does not change it.
     */
    public PlanetRing withStudioEdits(ResourceLocation texture, float rotationSpeed, float tiltX, float tiltZ,
                                      float innerRadius, float outerRadius, float opacity, boolean meteorRing,
                                      int meteorCount) {
        return new PlanetRing(texture, rotationSpeed, rotationDirection, destination, tiltX, tiltZ, innerRadius,
                outerRadius, opacity, meteorRing, meteorTexture, meteorShape, meteorCount, meteorMinSize, meteorMaxSize,
                meteorThickness, meteorIrregularity, meteorSeed, meteorFadeStart, meteorFadeEnd, meteorCollision,
                meteorCollisionDistance, meteorRestitution);
    }

    /**
     * Copies every field except destination; a null argument gives a ring with no destination.
     */
    public PlanetRing withDestination(ResourceLocation destination) {
        return new PlanetRing(texture, rotationSpeed, rotationDirection, destination, tiltX, tiltZ, innerRadius,
                outerRadius, opacity, meteorRing, meteorTexture, meteorShape, meteorCount, meteorMinSize, meteorMaxSize,
                meteorThickness, meteorIrregularity, meteorSeed, meteorFadeStart, meteorFadeEnd, meteorCollision,
                meteorCollisionDistance, meteorRestitution);
    }
}
