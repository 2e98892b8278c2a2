/*
 * Describes one immutable render layer of a planet: its texture, shape, blend mode, animated
 * transform and lighting parameters. Instances come either from the full constructor or from
 * Builder, which seeds every type-specific field from the chosen Type before any setter overrides
 * it. Both paths end in the constructor, which replaces null references with defaults and clamps
 * opacity and the lighting values. withStudioEdits and withName return modified copies instead of
 * mutating. The nested enums' parse methods turn free-form strings into constants and fall back to
 * a default rather than throwing.
 */
package net.jalsanex.corewithstuff.common;

import java.util.Locale;

import net.minecraft.resources.ResourceLocation;

public final class PlanetLayer {
    /**
     * Texture used when none is given, both by the constructor's null check and as the Builder's
     * starting value.
     */
    public static final ResourceLocation DEFAULT_TEXTURE = new ResourceLocation(
            "corewithstuff",
            "textures/misc/white.png"
    );

    public final String name;
    public final Type type;
    public final ResourceLocation texture;
    public final Shape shape;
    public final BlendMode blendMode;
    public final float radiusScale;
    public final int color;
    public final float opacity;
    public final float rotationSpeed;
    public final float tiltX;
    public final float tiltY;
    public final float tiltZ;
    public final float uvScrollU;
    public final float uvScrollV;
    public final boolean emissive;
    public final boolean depthWrite;
    public final boolean doubleSided;
    public final boolean collidable;
    public final boolean castsShadow;
    public final float lightingStrength;
    public final float ambientLight;
    public final float fresnelStrength;
    public final float fresnelPower;
    public final float specularStrength;
    public final float specularPower;
    public final float alphaCutoff;
    public final int renderOrder;

    /**
     * Every instance passes through here, including Builder output and the with-copies, so the
     * null defaults and clamps below hold for all layers. Colour, rotation speed, tilts, UV
     * scroll, booleans and renderOrder are stored unchanged, so negative speeds or large tilts
     * pass through as given.
     */
    public PlanetLayer(
            String name,
            Type type,
            ResourceLocation texture,
            Shape shape,
            BlendMode blendMode,
            float radiusScale,
            int color,
            float opacity,
            float rotationSpeed,
            float tiltX,
            float tiltY,
            float tiltZ,
            float uvScrollU,
            float uvScrollV,
            boolean emissive,
            boolean depthWrite,
            boolean doubleSided,
            boolean collidable,
            boolean castsShadow,
            float lightingStrength,
            float ambientLight,
            float fresnelStrength,
            float fresnelPower,
            float specularStrength,
            float specularPower,
            float alphaCutoff,
            int renderOrder
    ) {
        this.name = name == null ? "layer" : name;
        this.type = type == null ? Type.CUSTOM : type;
        this.texture = texture == null ? DEFAULT_TEXTURE : texture;
        this.shape = shape == null ? Shape.INHERIT : shape;
        this.blendMode = blendMode == null ? BlendMode.OPAQUE : blendMode;
        // The lower bound keeps the scale strictly positive: a requested 0 becomes 0.001, and 100
        // becomes 64.
        this.radiusScale = clamp(radiusScale, 0.001F, 64.0F);
        this.color = color;
        this.opacity = clamp(opacity, 0.0F, 1.0F);
        this.rotationSpeed = rotationSpeed;
        this.tiltX = tiltX;
        this.tiltY = tiltY;
        this.tiltZ = tiltZ;
        this.uvScrollU = uvScrollU;
        this.uvScrollV = uvScrollV;
        this.emissive = emissive;
        this.depthWrite = depthWrite;
        this.doubleSided = doubleSided;
        this.collidable = collidable;
        this.castsShadow = castsShadow;
        this.lightingStrength = clamp(lightingStrength, 0.0F, 4.0F);
        this.ambientLight = clamp(ambientLight, 0.0F, 1.0F);
        this.fresnelStrength = clamp(fresnelStrength, 0.0F, 4.0F);
        // fresnelPower has a floor of 0.1 rather than 0, so an exponent of 0 becomes 0.1.
        this.fresnelPower = clamp(fresnelPower, 0.1F, 32.0F);
        this.specularStrength = clamp(specularStrength, 0.0F, 8.0F);
        // specularPower likewise cannot drop below 1: a value of 0 or 0.5 is stored as 1.
        this.specularPower = clamp(specularPower, 1.0F, 512.0F);
        this.alphaCutoff = clamp(alphaCutoff, 0.0F, 1.0F);
        this.renderOrder = renderOrder;
    }

    /**
     * CUTOUT never counts as transparent, whatever its opacity. OPAQUE counts only when opacity is
     * below 0.999: 0.5 gives true, while 0.9995 gives false, so values that are effectively 1 are
     * treated as opaque.
     */
    public boolean isTransparent() {
        return blendMode == BlendMode.ALPHA
                || blendMode == BlendMode.ADDITIVE
                || (blendMode == BlendMode.OPAQUE && opacity < 0.999F);
    }

    /**
     * Null is mapped to CUSTOM here because Builder's constructor switches on the type, and a
     * switch on a null enum throws NullPointerException.
     */
    public static Builder builder(Type type) {
        return new Builder(type == null ? Type.CUSTOM : type);
    }

    /**
     * Takes the visual fields edited here and keeps this layer's name, type, blendMode,
     * depthWrite, collidable, castsShadow, lighting, fresnel, specular, alphaCutoff and
     * renderOrder. The arguments go through the constructor, so a null texture or shape falls back
     * to the defaults, and opacity and radiusScale are clamped again.
     */
    public PlanetLayer withStudioEdits(
            ResourceLocation newTexture,
            Shape newShape,
            float newRadiusScale,
            int newColor,
            float newOpacity,
            float newRotationSpeed,
            float newTiltX,
            float newTiltY,
            float newTiltZ,
            float newScrollU,
            float newScrollV,
            boolean newEmissive,
            boolean newDoubleSided
    ) {
        return new PlanetLayer(name, type, newTexture, newShape, blendMode, newRadiusScale, newColor, newOpacity,
                newRotationSpeed, newTiltX, newTiltY, newTiltZ, newScrollU, newScrollV, newEmissive, depthWrite,
                newDoubleSided, collidable, castsShadow, lightingStrength, ambientLight, fresnelStrength,
                fresnelPower, specularStrength, specularPower,
                alphaCutoff, renderOrder);
    }

    /**
     * Copies every field except the name; null yields the default name "layer".
     */
    public PlanetLayer withName(String newName) {
        return new PlanetLayer(newName, type, texture, shape, blendMode, radiusScale, color, opacity,
                rotationSpeed, tiltX, tiltY, tiltZ, uvScrollU, uvScrollV, emissive, depthWrite,
                doubleSided, collidable, castsShadow,
                lightingStrength, ambientLight, fresnelStrength, fresnelPower, specularStrength, specularPower,
                alphaCutoff, renderOrder);
    }

    /**
     * Applies min first, then max: 1.5 with range 0..1 gives min(1, 1.5) = 1, then max(0, 1) = 1.
     * A NaN input comes back as NaN, because Math.min and Math.max return NaN when either argument
     * is NaN.
     */
    private static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }

    public enum Type {
        SURFACE,
        OCEAN,
        CLOUDS,
        SHELL,
        CORE,
        GLOW,
        CUSTOM;

        /**
         * Null, empty or whitespace-only input and unrecognised names all yield CUSTOM, so parsing
         * never throws. Matching ignores case after trimming: " clouds " becomes CLOUDS, and
         * "lava" becomes CUSTOM. Locale.ROOT keeps upper-casing independent of the default locale.
         */
        public static Type parse(String value) {
            if (value == null || value.isBlank()) {
                return CUSTOM;
            }
            try {
                return Type.valueOf(value.trim().toUpperCase(Locale.ROOT));
            } catch (IllegalArgumentException ignored) {
                return CUSTOM;
            }
        }
    }

    public enum BlendMode {
        OPAQUE,
        CUTOUT,
        ALPHA,
        ADDITIVE;

        /**
         * Unlike the other parsers, the fallback here is chosen by the caller and is returned
         * unchanged, even if it is null. Aliases are checked before valueOf: "translucent" and
         * "transparent" become ALPHA, "add" becomes ADDITIVE, and any other unknown name returns
         * the fallback.
         */
        public static BlendMode parse(String value, BlendMode fallback) {
            if (value == null || value.isBlank()) {
                return fallback;
            }
            String normalized = value.trim().toUpperCase(Locale.ROOT);
            if (normalized.equals("TRANSPARENT") || normalized.equals("TRANSLUCENT")) {
                return ALPHA;
            }
            if (normalized.equals("ADD")) {
                return ADDITIVE;
            }
            try {
                return BlendMode.valueOf(normalized);
            } catch (IllegalArgumentException ignored) {
                return fallback;
            }
        }
    }

    public enum Shape {
        INHERIT,
        SPHERE,
        CUBE,
        CRYSTAL,
        TORUS,
        RINGWORLD,
        PYRAMID,
        OCTAHEDRON,
        ICOSAHEDRON,
        SHARD,
        DISC;

        public static Shape parse(String value) {
            if (value == null || value.isBlank()) {
                return INHERIT;
            }
            // Hyphens and spaces become underscores before alias matching, so "flat-disc" and
            // "Flat Disc" both normalise to FLAT_DISC and map to DISC, and "machine ring" maps to
            // RINGWORLD.
            String normalized = value.trim().toUpperCase(Locale.ROOT).replace('-', '_').replace(' ', '_');
            normalized = switch (normalized) {
                case "DONUT", "DOUGHNUT" -> "TORUS";
                case "MACHINE_RING", "MACHINE_RINGWORLD" -> "RINGWORLD";
                // POLYHEDRON is folded into OCTAHEDRON, not ICOSAHEDRON.
                case "OCTAHEDRAL", "POLYHEDRON" -> "OCTAHEDRON";
                case "ICOSAHEDRAL" -> "ICOSAHEDRON";
                case "CRYSTAL_SHARD", "JAGGED_SHARD" -> "SHARD";
                case "FLAT_DISC", "DISK" -> "DISC";
                default -> normalized;
            };
            // Names that match neither an alias nor a constant, such as "blob", fall back to
            // INHERIT, the same result as blank input.
            try {
                return Shape.valueOf(normalized);
            } catch (IllegalArgumentException ignored) {
                return INHERIT;
            }
        }
    }

    /**
     * Collects layer settings, starting from type-specific defaults. Setters can be called in any
     * order, and each later call overwrites an earlier one. Nothing is validated here; the
     * clamping and null defaults happen when build calls the PlanetLayer constructor.
     */
    public static final class Builder {
        private String name = "layer";
        private final Type type;
        private ResourceLocation texture = PlanetLayer.DEFAULT_TEXTURE;
        private Shape shape = Shape.INHERIT;
        /**
         * Fields without initializers are filled by applyTypeDefaults. emissive is set there only
         * for CORE and GLOW and otherwise stays false.
         */
        private BlendMode blendMode;
        private float radiusScale;
        private int color = 0xFFFFFFFF;
        private float opacity;
        private float rotationSpeed = 0.0F;
        private float tiltX = 0.0F;
        private float tiltY = 0.0F;
        private float tiltZ = 0.0F;
        private float uvScrollU = 0.0F;
        private float uvScrollV = 0.0F;
        private boolean emissive;
        private boolean depthWrite;
        private boolean doubleSided;
        private boolean collidable;
        private boolean castsShadow;
        private float lightingStrength;
        private float ambientLight;
        private float fresnelStrength;
        private float fresnelPower;
        private float specularStrength;
        private float specularPower;
        private float alphaCutoff;
        private int renderOrder;

        /**
         * Defaults are applied during construction, before any setter can run, so setter values
         * always win over them.
         */
        private Builder(Type type) {
            this.type = type;
            applyTypeDefaults(type);
        }

        /**
         * Each case sets the same fields, apart from emissive. SURFACE and CUSTOM share their
         * lighting values but differ in collidable (true vs false), alphaCutoff (0.1 vs 0) and
         * renderOrder (100 vs 200). renderOrder defaults rise from CORE 0 through SURFACE 100,
         * CUSTOM 200, OCEAN 300, SHELL 350 and CLOUDS 400 to GLOW 500.
         */
        private void applyTypeDefaults(Type type) {
            switch (type) {
                case SURFACE:
                    blendMode = BlendMode.OPAQUE;
                    radiusScale = 1.0F;
                    opacity = 1.0F;
                    depthWrite = true;
                    doubleSided = false;
                    collidable = true;
                    castsShadow = true;
                    lightingStrength = 1.00F;
                    ambientLight = 0.22F;
                    fresnelStrength = 0.08F;
                    fresnelPower = 4.0F;
                    specularStrength = 0.18F;
                    specularPower = 64.0F;
                    alphaCutoff = 0.1F;
                    renderOrder = 100;
                    break;
                case OCEAN:
                    blendMode = BlendMode.ALPHA;
                    radiusScale = 1.015F;
                    opacity = 0.42F;
                    depthWrite = false;
                    doubleSided = true;
                    collidable = true;
                    castsShadow = true;
                    lightingStrength = 0.95F;
                    ambientLight = 0.28F;
                    fresnelStrength = 0.80F;
                    fresnelPower = 3.2F;
                    specularStrength = 1.25F;
                    specularPower = 128.0F;
                    alphaCutoff = 0.0F;
                    renderOrder = 300;
                    break;
                case CLOUDS:
                    blendMode = BlendMode.ALPHA;
                    radiusScale = 1.035F;
                    opacity = 0.72F;
                    depthWrite = false;
                    doubleSided = true;
                    collidable = false;
                    castsShadow = false;
                    lightingStrength = 0.85F;
                    ambientLight = 0.36F;
                    fresnelStrength = 0.12F;
                    fresnelPower = 3.0F;
                    specularStrength = 0.06F;
                    specularPower = 24.0F;
                    alphaCutoff = 0.03F;
                    renderOrder = 400;
                    break;
                case SHELL:
                    blendMode = BlendMode.ALPHA;
                    radiusScale = 1.0F;
                    opacity = 0.30F;
                    depthWrite = false;
                    doubleSided = true;
                    collidable = true;
                    castsShadow = true;
                    lightingStrength = 0.70F;
                    ambientLight = 0.40F;
                    fresnelStrength = 0.90F;
                    fresnelPower = 2.6F;
                    specularStrength = 0.50F;
                    specularPower = 96.0F;
                    alphaCutoff = 0.0F;
                    renderOrder = 350;
                    break;
                case CORE:
                    blendMode = BlendMode.OPAQUE;
                    // The core has radiusScale 0.35 against the surface's 1.0, and with
                    // lightingStrength 0 and ambientLight 1 it does not respond to directional
                    // lighting.
                    radiusScale = 0.35F;
                    opacity = 1.0F;
                    emissive = true;
                    depthWrite = true;
                    doubleSided = false;
                    collidable = false;
                    castsShadow = true;
                    lightingStrength = 0.00F;
                    ambientLight = 1.0F;
                    fresnelStrength = 0.22F;
                    fresnelPower = 3.0F;
                    specularStrength = 0.15F;
                    specularPower = 48.0F;
                    alphaCutoff = 0.0F;
                    renderOrder = 0;
                    break;
                case GLOW:
                    blendMode = BlendMode.ADDITIVE;
                    radiusScale = 1.02F;
                    opacity = 0.70F;
                    emissive = true;
                    depthWrite = false;
                    doubleSided = true;
                    collidable = false;
                    castsShadow = false;
                    lightingStrength = 0.00F;
                    ambientLight = 1.0F;
                    fresnelStrength = 1.0F;
                    fresnelPower = 2.0F;
                    specularStrength = 0.0F;
                    specularPower = 32.0F;
                    alphaCutoff = 0.0F;
                    renderOrder = 500;
                    break;
                // default catches any Type constant that has no case of its own.
                case CUSTOM:
                default:
                    blendMode = BlendMode.OPAQUE;
                    radiusScale = 1.0F;
                    opacity = 1.0F;
                    depthWrite = true;
                    doubleSided = false;
                    collidable = false;
                    castsShadow = true;
                    lightingStrength = 1.00F;
                    ambientLight = 0.22F;
                    fresnelStrength = 0.08F;
                    fresnelPower = 4.0F;
                    specularStrength = 0.18F;
                    specularPower = 64.0F;
                    alphaCutoff = 0.0F;
                    renderOrder = 200;
                    break;
            }
        }

        /**
         * Null passed to name, texture or shape is kept here and replaced by the constructor's
         * defaults at build time.
         */
        public Builder name(String value) { this.name = value; return this; }
        public Builder texture(ResourceLocation value) { this.texture = value; return this; }
        public Builder shape(Shape value) { this.shape = value; return this; }
        /**
         * blendMode ignores null and keeps the type default; otherwise the constructor would turn
         * null into OPAQUE, dropping for example OCEAN's ALPHA.
         */
        public Builder blendMode(BlendMode value) { if (value != null) this.blendMode = value; return this; }
        public Builder radiusScale(float value) { this.radiusScale = value; return this; }
        public Builder color(int value) { this.color = value; return this; }
        public Builder opacity(float value) { this.opacity = value; return this; }
        public Builder rotationSpeed(float value) { this.rotationSpeed = value; return this; }
        public Builder tiltX(float value) { this.tiltX = value; return this; }
        public Builder tiltY(float value) { this.tiltY = value; return this; }
        public Builder tiltZ(float value) { this.tiltZ = value; return this; }
        public Builder uvScrollU(float value) { this.uvScrollU = value; return this; }
        public Builder uvScrollV(float value) { this.uvScrollV = value; return this; }
        public Builder emissive(boolean value) { this.emissive = value; return this; }
        public Builder depthWrite(boolean value) { this.depthWrite = value; return this; }
        public Builder doubleSided(boolean value) { this.doubleSided = value; return this; }
        public Builder collidable(boolean value) { this.collidable = value; return this; }
        public Builder castsShadow(boolean value) { this.castsShadow = value; return this; }
        public Builder lightingStrength(float value) { this.lightingStrength = value; return this; }
        public Builder ambientLight(float value) { this.ambientLight = value; return this; }
        public Builder fresnelStrength(float value) { this.fresnelStrength = value; return this; }
        public Builder fresnelPower(float value) { this.fresnelPower = value; return this; }
        public Builder specularStrength(float value) { this.specularStrength = value; return this; }
        public Builder specularPower(float value) { this.specularPower = value; return this; }
        public Builder alphaCutoff(float value) { this.alphaCutoff = value; return this; }
        public Builder renderOrder(int value) { this.renderOrder = value; return this; }

        /**
         * Can be called more than once; each call creates a new layer from the builder's current
         * values.
         */
        public PlanetLayer build() {
            return new PlanetLayer(name, type, texture, shape, blendMode, radiusScale, color, opacity,
                    rotationSpeed, tiltX, tiltY, tiltZ, uvScrollU, uvScrollV, emissive, depthWrite,
                    doubleSided, collidable, castsShadow,
                    lightingStrength, ambientLight, fresnelStrength, fresnelPower, specularStrength, specularPower,
                    alphaCutoff, renderOrder);
        }
    }
}
