/*
 * Holds the immutable description of one galaxy: its identity and target dimensions, position and
 * look, the rules for entering it and leaving its star systems, and the lists of systems and
 * planets it contains. The full constructor normalises every input, supplying fallbacks for null
 * values and clamping numeric ranges. Each with method builds a new instance through that same
 * constructor, so edited copies are clamped the same way as fresh ones. The Type and
 * SystemExitMode enums parse loose strings with a fallback instead of throwing. drawsIn decides in
 * which dimension the galaxy is drawn.
 */
package net.jalsanex.corewithstuff.common.cosmic;

import java.util.List;
import java.util.Locale;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

/**
 * Gökada, gezegenler ve yıldız sistemlerini barındıran galaktik uzay bilgisi.
 */
public final class GalaxyDefinition {
    public final ResourceLocation id;
    public final String displayName;
    public final ResourceLocation universe;
    public final ResourceLocation spaceDimension;
    /**
     * May be null, in which case drawsIn falls back to the universe dimension passed by the
     * caller.
     */
    public final ResourceLocation renderDimension;
    public final Vec3 position;
    /**
     * Unlike position, this is stored as given and may be null.
     */
    public final Vec3 entryPosition;
    public final float size;
    public final int primaryColor;

    public enum Type {
        SPIRAL,
        BARRED_SPIRAL,
        ELLIPTICAL,
        IRREGULAR,
        RING;

        /**
         * Accepts any case and treats hyphens and spaces as underscores, so "barred-spiral" and "
         * Barred Spiral " both give BARRED_SPIRAL. Null, empty or unknown text gives SPIRAL
         * instead of an exception.
         */
        public static Type parse(String value) {
            if (value == null) return SPIRAL;
            String normalized = value.trim().toUpperCase(java.util.Locale.ROOT)
                    .replace('-', '_')
                    .replace(' ', '_');
            try {
                return Type.valueOf(normalized);
            } catch (IllegalArgumentException ignored) {
                return SPIRAL;
            }
        }
    }
    public final Type type;
    public final float rotationSpeed;
    public final float tilt;
    public final int armCount;
    public final float brightness;
    public final float seed;
    /**
     * Always at least 16 after construction.
     */
    public final double enterRadius;

    /** Sistemden çıkış kuralı; buton, yarıçap ve yükseklik tetikleyicilerini birleştirir. */
    public final SystemExitMode systemExitMode;
    public final double systemExitRadius;
    public final double systemExitHeight;
    public final double systemEntryDistance;

    public final List<String> systems;
    public final List<ResourceLocation> planets;
    public final List<ResourceLocation> planetFiles;

    /**
     * Each constant is a fixed combination of three triggers: button, radius and height. HYBRID
     * means radius plus height without the button, BUTTON_HYBRID enables all three, and DISABLED
     * enables none.
     */
    public enum SystemExitMode {
        BUTTON(true, false, false),
        RADIUS(false, true, false),
        HEIGHT(false, false, true),
        HYBRID(false, true, true),
        BUTTON_RADIUS(true, true, false),
        BUTTON_HEIGHT(true, false, true),
        BUTTON_HYBRID(true, true, true),
        DISABLED(false, false, false);

        private final boolean button;
        private final boolean radius;
        private final boolean height;

        SystemExitMode(boolean button, boolean radius, boolean height) {
            this.button = button;
            this.radius = radius;
            this.height = height;
        }

        public boolean allowsButton() { return button; }
        public boolean allowsRadius() { return radius; }
        public boolean allowsHeight() { return height; }

        /**
         * Normalises the text as Type.parse does, then checks aliases before the constant names.
         * "auto" maps to HYBRID, "button-auto" to BUTTON_HYBRID and "off" to DISABLED. Null, blank
         * or unrecognised text yields BUTTON.
         */
        public static SystemExitMode parse(String raw) {
            if (raw == null || raw.isBlank()) return BUTTON;
            String normalized = raw.trim().toUpperCase(java.util.Locale.ROOT)
                    .replace('-', '_')
                    .replace(' ', '_');
            return switch (normalized) {
                case "MANUAL", "HUD", "BUTTON_ONLY" -> BUTTON;
                case "BOTH", "AUTO", "AUTOMATIC" -> HYBRID;
                case "BUTTON_BOTH", "BUTTON_AUTO", "BUTTON_AUTOMATIC" -> BUTTON_HYBRID;
                case "OFF", "NONE" -> DISABLED;
                default -> {
                    try {
                        yield SystemExitMode.valueOf(normalized);
                    } catch (IllegalArgumentException ignored) {
                        yield BUTTON;
                    }
                }
            };
        }
    }

    /**
     * Copies every field except the universe and space dimension. Like the other with methods, it
     * reruns the full constructor, so clamps are applied again.
     */
    public GalaxyDefinition withStudioTargets(ResourceLocation newUniverse, ResourceLocation newSpaceDimension) {
        return new GalaxyDefinition(id, displayName, newUniverse, newSpaceDimension, position, entryPosition,
                size, primaryColor, secondaryColor, coreColor, type, rotationSpeed, tilt, armCount,
                brightness, seed, enterRadius, systemExitMode, systemExitRadius, systemExitHeight,
                systemEntryDistance, systems, planets, planetFiles, renderDimension);
    }

    public GalaxyDefinition withRenderDimension(ResourceLocation newRenderDimension) {
        return new GalaxyDefinition(id, displayName, universe, spaceDimension, position, entryPosition,
                size, primaryColor, secondaryColor, coreColor, type, rotationSpeed, tilt, armCount,
                brightness, seed, enterRadius, systemExitMode, systemExitRadius, systemExitHeight,
                systemEntryDistance, systems, planets, planetFiles, newRenderDimension);
    }

    /**
     * An explicit render dimension wins: when one is set, only that dimension matches, even if it
     * differs from the universe dimension. Without one, the galaxy draws only in
     * universeDimension. A null dimension or a null universeDimension gives false.
     */
    public boolean drawsIn(ResourceLocation dimension, ResourceLocation universeDimension) {
        if (dimension == null) return false;
        if (renderDimension != null) return dimension.equals(renderDimension);
        return universeDimension != null && dimension.equals(universeDimension);
    }

    /**
     * Replaces only the entry and exit values. Clamps still apply, e.g. a new systemEntryDistance
     * of 10 is stored as 64.
     */
    public GalaxyDefinition withStudioBounds(double newEnterRadius, SystemExitMode newExitMode,
                                             double newSystemExitRadius, double newSystemExitHeight,
                                             double newSystemEntryDistance) {
        return new GalaxyDefinition(id, displayName, universe, spaceDimension, position, entryPosition,
                size, primaryColor, secondaryColor, coreColor, type, rotationSpeed, tilt, armCount,
                brightness, seed, newEnterRadius, newExitMode, newSystemExitRadius, newSystemExitHeight,
                newSystemEntryDistance, systems, planets, planetFiles, renderDimension);
    }

    /**
     * Replaces the position, size, colors and shape values while keeping the entry position,
     * bounds and lists. An arm count of 12 is stored as 8.
     */
    public GalaxyDefinition withStudioEdits(Vec3 newPosition, float newSize, int newPrimary, int newSecondary,
                                            int newCore, Type newType, float newRotation, float newTilt,
                                            int newArms, float newBrightness, float newSeed) {
        return new GalaxyDefinition(id, displayName, universe, spaceDimension, newPosition, entryPosition,
                newSize, newPrimary, newSecondary, newCore, newType, newRotation, newTilt, newArms,
                newBrightness, newSeed, enterRadius, systemExitMode, systemExitRadius, systemExitHeight,
                systemEntryDistance, systems, planets, planetFiles, renderDimension);
    }

    /**
     * Declared after the methods, but still assigned in the constructor like every other final
     * field.
     */
    public final int secondaryColor;
    public final int coreColor;

    /**
     * Short form for callers without a render dimension; it delegates with null, so drawsIn uses
     * the universe dimension.
     */
    public GalaxyDefinition(ResourceLocation id, String displayName, ResourceLocation universe,
                            ResourceLocation spaceDimension, Vec3 position, Vec3 entryPosition, float size,
                            int primaryColor, int secondaryColor, int coreColor, Type type,
                            float rotationSpeed, float tilt, int armCount, float brightness, float seed,
                            double enterRadius, SystemExitMode systemExitMode,
                            double systemExitRadius, double systemExitHeight, double systemEntryDistance,
                            List<String> systems, List<ResourceLocation> planets, List<ResourceLocation> planetFiles) {
        this(id, displayName, universe, spaceDimension, position, entryPosition, size, primaryColor,
                secondaryColor, coreColor, type, rotationSpeed, tilt, armCount, brightness, seed,
                enterRadius, systemExitMode, systemExitRadius, systemExitHeight, systemEntryDistance,
                systems, planets, planetFiles, null);
    }

    public GalaxyDefinition(ResourceLocation id, String displayName, ResourceLocation universe,
                            ResourceLocation spaceDimension, Vec3 position, Vec3 entryPosition, float size,
                            int primaryColor, int secondaryColor, int coreColor, Type type,
                            float rotationSpeed, float tilt, int armCount, float brightness, float seed,
                            double enterRadius, SystemExitMode systemExitMode,
                            double systemExitRadius, double systemExitHeight, double systemEntryDistance,
                            List<String> systems, List<ResourceLocation> planets, List<ResourceLocation> planetFiles,
                            ResourceLocation renderDimension) {
        this.id = id;
        // A null or blank name falls back to the id path, so displayName is never null after
        // construction.
        this.displayName = displayName == null || displayName.isBlank() ? id.m_135815_() : displayName;
        this.universe = universe;
        this.spaceDimension = spaceDimension;
        this.renderDimension = renderDimension;
        // A null position becomes the shared Vec3 constant. entryPosition gets no such fallback.
        this.position = position == null ? Vec3.f_82478_ : position;
        this.entryPosition = entryPosition;
        // The size has a floor of 10. Brightness below also has a floor, 0.05.
        this.size = Math.max(10.0F, size);
        this.primaryColor = primaryColor;
        this.secondaryColor = secondaryColor;
        this.coreColor = coreColor;
        this.type = type == null ? Type.SPIRAL : type;
        this.rotationSpeed = rotationSpeed;
        this.tilt = tilt;
        // The arm count is clamped to the range 1 to 8: 0 becomes 1 and 12 becomes 8.
        this.armCount = Math.max(1, Math.min(8, armCount));
        this.brightness = Math.max(0.05F, brightness);
        this.seed = seed;
        this.enterRadius = Math.max(16.0, enterRadius);
        this.systemExitMode = systemExitMode == null ? SystemExitMode.BUTTON : systemExitMode;
        // A negative exit radius or height is raised to 0.
        this.systemExitRadius = Math.max(0.0, systemExitRadius);
        this.systemExitHeight = Math.max(0.0, systemExitHeight);
        // The entry distance is at least 64, so 0 is stored as 64.
        this.systemEntryDistance = Math.max(64.0, systemEntryDistance);
        // Lists become unmodifiable copies, and a null list becomes an empty one. List.copyOf
        // rejects null elements with a NullPointerException.
        this.systems = systems == null ? List.of() : List.copyOf(systems);
        this.planets = planets == null ? List.of() : List.copyOf(planets);
        this.planetFiles = planetFiles == null ? List.of() : List.copyOf(planetFiles);
    }
}
