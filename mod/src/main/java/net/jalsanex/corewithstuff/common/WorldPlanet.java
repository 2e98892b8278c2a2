/*
 * Describes one body listed for a dimension: where it sits, how large it is, how it looks, how it
 * orbits and spins, and whether it is active, being destroyed or removed. Position comes from
 * either wall-clock milliseconds or game ticks. Both find the orbit parent by destination id in
 * the same list, compute the parent first, and add this body's orbit offset and x, y, z. The final
 * fields change only through the with-methods, which return a new body through copy; copy also
 * carries over the mutable name, sky and travel settings, while the fluent setters change this
 * object in place. destructionDurationTicks is set only at construction and every copy keeps it.
 */
package net.jalsanex.corewithstuff.common;

import java.util.List;
import java.util.Locale;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

public class WorldPlanet {
    /**
     * Dimension the body leads to, and also its identity: orbit parents and the tick handler find
     * bodies by comparing this id.
     */
    public final ResourceLocation destination;
    public final ResourceLocation texture;
    /**
     * Fixed position of a body without an orbit, and an offset added to the orbit point when the
     * body orbits.
     */
    public final double x, y, z;
    /**
     * Diameter; the tick handler lands entities within half of it.
     */
    public final float size;
    /**
     * Stored as given, so it may be null, unlike layers.
     */
    public final List<PlanetRing> rings;
    
    // Atmosfer Desteği
    public final int atmosphereColor;
    public final float atmosphereThickness;
    
    // Eğim ve dönüş hızı
    public final float tiltX, tiltY, rotationSpeed;
    
    // Yıldız / Güneş Desteği
    public final boolean emissive;
    public final int glowColor;
    public final float glowRadius;

    // DİNAMİK ZİNCİR DESTEĞİ (Planetary Tree Data)
    public final ResourceLocation orbitingPlanet; 
    public final float orbitSpeed; // Derece / Saniye hızı
    public final float orbitRadius; // Merkezden uzaklık

    /** Layers stacked on the body; empty means the body is drawn from its texture alone. */
    public final List<PlanetLayer> layers;
    /** Orbit start angle in degrees and the tilt of the orbit plane around the X axis. */
    public final float orbitPhase, orbitInclination;
    /** Multipliers of the landing sphere and the shadow; 0 or less means 1. */
    public final float landingRadiusScale, shadowRadiusScale;
    public final PlanetLayer.Shape bodyShape;
    public final BodyState bodyState;
    /**
     * Tick at which bodyState began, replaced only by withBodyState.
     */
    public final long bodyStateStartTick;
    /**
     * 90 when made through the short constructor.
     */
    public final int destructionDurationTicks;

    // Set in place by the fluent setters or by the loader.
    private String displayName;
    private String galaxy;
    private String system;
    private boolean showsSkyBodies = true;
    /**
     * These four package-private fields have getters but no setter here; copy carries them over as
     * they stand.
     */
    float skyLatitude;
    float skyLongitude;
    float fastTravelScale = 1.0f;
    float atmosphereDensity = 1.0f;

    /** Life cycle of a body: shown, being destroyed, gone. */
    public enum BodyState {
        ACTIVE,
        DESTROYING,
        REMOVED;

        /** Unknown or empty text is ACTIVE. */
        public static BodyState parse(String value) {
            // Example: " destroying " is trimmed and upper-cased with Locale.ROOT into DESTROYING,
            // while "gone" matches no constant and falls back to ACTIVE.
            if (value == null) return ACTIVE;
            try {
                return valueOf(value.trim().toUpperCase(Locale.ROOT));
            } catch (IllegalArgumentException ignored) {
                return ACTIVE;
            }
        }
    }

    /**
     * Short form: no layers, orbit phase and inclination 0, both scales 0 (read as 1), INHERIT
     * shape, ACTIVE from tick 0 and 90 destruction ticks.
     */
    public WorldPlanet(ResourceLocation destination, ResourceLocation texture, double x, double y, double z, 
                       float size, List<PlanetRing> rings, 
                       int atmosphereColor, float atmosphereThickness, 
                       float tiltX, float tiltY, float rotationSpeed, 
                       boolean emissive, int glowColor, float glowRadius,
                       ResourceLocation orbitingPlanet, float orbitSpeed, float orbitRadius) {
        this(destination, texture, x, y, z, size, rings, List.of(), atmosphereColor, atmosphereThickness,
                tiltX, tiltY, rotationSpeed, emissive, glowColor, glowRadius, orbitingPlanet, orbitSpeed, orbitRadius,
                0f, 0f, 0f, 0f, PlanetLayer.Shape.INHERIT, BodyState.ACTIVE, 0L, 90);
    }

    public WorldPlanet(ResourceLocation destination, ResourceLocation texture, double x, double y, double z,
                       float size, List<PlanetRing> rings, List<PlanetLayer> layers,
                       int atmosphereColor, float atmosphereThickness,
                       float tiltX, float tiltY, float rotationSpeed,
                       boolean emissive, int glowColor, float glowRadius,
                       ResourceLocation orbitingPlanet, float orbitSpeed, float orbitRadius,
                       float orbitPhase, float orbitInclination, float landingRadiusScale, float shadowRadiusScale,
                       PlanetLayer.Shape bodyShape, BodyState bodyState, long bodyStateStartTick,
                       int destructionDurationTicks) {
        // Null layers, shape and state are replaced by an empty list, INHERIT and ACTIVE; the
        // other arguments are stored as they come.
        this.layers = layers == null ? List.of() : layers;
        this.orbitPhase = orbitPhase;
        this.orbitInclination = orbitInclination;
        this.landingRadiusScale = landingRadiusScale;
        this.shadowRadiusScale = shadowRadiusScale;
        this.bodyShape = bodyShape == null ? PlanetLayer.Shape.INHERIT : bodyShape;
        this.bodyState = bodyState == null ? BodyState.ACTIVE : bodyState;
        this.bodyStateStartTick = bodyStateStartTick;
        this.destructionDurationTicks = destructionDurationTicks;
        this.destination = destination;
        this.texture = texture;
        this.x = x;
        this.y = y;
        this.z = z;
        this.size = size;
        this.rings = rings;
        this.atmosphereColor = atmosphereColor;
        this.atmosphereThickness = atmosphereThickness;
        this.tiltX = tiltX;
        this.tiltY = tiltY;
        this.rotationSpeed = rotationSpeed;
        this.emissive = emissive;
        this.glowColor = glowColor;
        this.glowRadius = glowRadius;
        this.orbitingPlanet = orbitingPlanet;
        this.orbitSpeed = orbitSpeed;
        this.orbitRadius = orbitRadius;
    }
    
    // Zamana bağlı olarak anlık (Dinamik 3D) konumu hesaplar
    public Vec3 getDynamicPosition(long timeMillis, List<WorldPlanet> allPlanets) {
        // Wall-clock form, without orbitPhase or orbitInclination. A null orbitingPlanet or an
        // orbitRadius of 0 or less keeps the body at x, y, z.
        if (orbitingPlanet == null || orbitRadius <= 0.0f) return new Vec3(x, y, z);
        
        WorldPlanet parent = null;
        // The first body whose destination equals orbitingPlanet is the parent; a body naming
        // itself is caught by orbitLoops.
        for (WorldPlanet p : allPlanets) {
            if (p.destination.equals(orbitingPlanet)) {
                parent = p;
                break;
            }
        }
        // A parent that is not in the list, or a parent chain that loops, also gives the fixed position.
        if (parent == null || orbitLoops(allPlanets)) return new Vec3(x, y, z);
        
        // Ebeveynin zincirini de hesapla (İç içe geçmiş döngüler için)
        Vec3 parentPos = parent.getDynamicPosition(timeMillis, allPlanets);
        
        // Bu halkanın o anki 3D yörüngesi
        double angleDeg = (timeMillis / 1000.0) * orbitSpeed % 360.0;
        // Milliseconds become seconds times orbitSpeed, taken modulo 360. Example: 9000 ms at 10
        // degrees a second is 90°, so the offset is 0 on X and the full orbitRadius on Z, added to
        // the parent position and then to x, y, z.
        double angleRad = Math.toRadians(angleDeg);
        
        double offsetX = Math.cos(angleRad) * orbitRadius;
        double offsetZ = Math.sin(angleRad) * orbitRadius;
        
        return parentPos.m_82520_(offsetX + x, y, offsetZ + z);
    }

    /** True when following the orbit parents from this body never reaches a fixed body. */
    private boolean orbitLoops(List<WorldPlanet> allPlanets) {
        // Follows parent links for up to size + 1 steps. Reaching a fixed body or a missing parent
        // ends with false, and taking more steps than there are bodies means a body repeats.
        // Example: A orbits B and B orbits A in a list of two: steps 0, 1 and 2 all find a parent,
        // so the result is true and both stay at their fixed positions.
        WorldPlanet current = this;
        for (int steps = 0; steps <= allPlanets.size(); steps++) {
            if (current.orbitingPlanet == null || current.orbitRadius <= 0.0f) return false;
            WorldPlanet found = null;
            for (WorldPlanet p : allPlanets) {
                if (p.destination.equals(current.orbitingPlanet)) {
                    found = p;
                    break;
                }
            }
            if (found == null) return false;
            current = found;
        }
        return true;
    }

    /**
     * Position at a game time in ticks: the orbit turns orbitSpeed degrees a second from
     * orbitPhase, on a plane tilted by orbitInclination around X; x, y, z are added on top.
     */
    public Vec3 getDynamicPositionFromGameTime(double gameTime, List<WorldPlanet> allPlanets) {
        // Game-time form: a null list gives the fixed position, and null entries and the body
        // itself are passed over when looking for the parent.
        if (orbitingPlanet == null || orbitRadius <= 0.0f || allPlanets == null) return new Vec3(x, y, z);
        WorldPlanet parent = null;
        for (WorldPlanet p : allPlanets) {
            if (p != null && p != this && p.destination.equals(orbitingPlanet)) {
                parent = p;
                break;
            }
        }
        if (parent == null || orbitLoops(allPlanets)) return new Vec3(x, y, z);
        Vec3 parentPos = parent.getDynamicPositionFromGameTime(gameTime, allPlanets);
        // Example: tick 200 is 10 s; at 6 degrees a second plus a phase of 30, the angle is 90°.
        // With inclination 30° the flat Z offset r splits into Y = r × 0.5 and Z = r × 0.866, with
        // X staying 0.
        double angleRad = Math.toRadians(((gameTime / 20.0) * orbitSpeed + orbitPhase) % 360.0);
        double offsetX = Math.cos(angleRad) * orbitRadius;
        double flatZ = Math.sin(angleRad) * orbitRadius;
        double inclination = Math.toRadians(orbitInclination);
        double offsetY = flatZ * Math.sin(inclination);
        double offsetZ = flatZ * Math.cos(inclination);
        return parentPos.m_82520_(offsetX + x, offsetY + y, offsetZ + z);
    }

    /** Spin in degrees at a game time in ticks (rotationSpeed degrees a tick). */
    public float getRotationDegrees(double gameTime) {
        // rotationSpeed is degrees per tick: tick 100 at speed 2 gives 200°. The result keeps the
        // sign of gameTime × rotationSpeed, so a negative speed gives negative degrees.
        return (float) ((gameTime * rotationSpeed) % 360.0);
    }

    /** Radius of the sphere that lands an entity touching it. */
    public float getLandingRadius() {
        // Example: size 40 with scale 0 gives 20, and with scale 1.5 gives 30.
        return size / 2.0f * (landingRadiusScale > 0.0f ? landingRadiusScale : 1.0f);
    }

    public float getShadowDiameter() {
        // Full size times the shadow scale, with 0 or less read as 1.
        return size * (shadowRadiusScale > 0.0f ? shadowRadiusScale : 1.0f);
    }

    /** INHERIT stands for the plain sphere. */
    public PlanetLayer.Shape resolveBodyShape() {
        return bodyShape == PlanetLayer.Shape.INHERIT ? PlanetLayer.Shape.SPHERE : bodyShape;
    }

    public ResourceLocation getDestructionTexture() {
        return texture;
    }

    /** Only an active body can be landed on or collided with. */
    public boolean isBodyInteractive() {
        return bodyState == BodyState.ACTIVE;
    }

    /** A removed body is no longer drawn. */
    public boolean isBodyRenderable() {
        return bodyState != BodyState.REMOVED;
    }

    public boolean usesLayeredRendering() {
        return layers != null && !layers.isEmpty();
    }

    public String displayName() { return displayName; }
    /**
     * Fluent setters change this object and return it, unlike the with-methods, so every list
     * holding this instance sees the new value.
     */
    public WorldPlanet displayName(String value) { displayName = value; return this; }
    public String galaxy() { return galaxy; }
    public WorldPlanet galaxy(String value) { galaxy = value; return this; }
    public String system() { return system; }
    public WorldPlanet system(String value) { system = value; return this; }
    public boolean showsSkyBodies() { return showsSkyBodies; }
    public WorldPlanet showsSkyBodies(boolean value) { showsSkyBodies = value; return this; }
    public float skyLatitude() { return skyLatitude; }
    public float skyLongitude() { return skyLongitude; }
    public float fastTravelScale() { return fastTravelScale; }
    public float atmosphereDensity() { return atmosphereDensity; }

    public WorldPlanet withBodyState(BodyState state, long startTick) {
        // The only copy that changes bodyState and bodyStateStartTick; every other with-method
        // keeps both.
        return copy(destination, texture, x, y, z, size, rings, layers, atmosphereColor, atmosphereThickness,
                tiltX, tiltY, rotationSpeed, emissive, glowColor, glowRadius, orbitingPlanet, orbitSpeed, orbitRadius,
                orbitPhase, orbitInclination, landingRadiusScale, shadowRadiusScale, bodyShape, state, startTick);
    }

    public WorldPlanet withStudioEdits(double x, double y, double z, float size, float tiltX, float tiltY,
                                       float rotationSpeed, boolean emissive, int atmosphereColor,
                                       float atmosphereThickness, float orbitRadius, float orbitSpeed,
                                       float orbitPhase, float orbitInclination) {
        // Changes placement, spin, atmosphere and orbit values; texture, rings, layers, glow,
        // parent, scales, shape and state are kept.
        return copy(destination, texture, x, y, z, size, rings, layers, atmosphereColor, atmosphereThickness,
                tiltX, tiltY, rotationSpeed, emissive, glowColor, glowRadius, orbitingPlanet, orbitSpeed, orbitRadius,
                orbitPhase, orbitInclination, landingRadiusScale, shadowRadiusScale, bodyShape, bodyState, bodyStateStartTick);
    }

    public WorldPlanet withAppearance(int glowColor, float glowRadius, int atmosphereColor,
                                      PlanetLayer.Shape bodyShape, ResourceLocation texture) {
        // atmosphereThickness and emissive are kept; only colour, glow, shape and texture change.
        return copy(destination, texture, x, y, z, size, rings, layers, atmosphereColor, atmosphereThickness,
                tiltX, tiltY, rotationSpeed, emissive, glowColor, glowRadius, orbitingPlanet, orbitSpeed, orbitRadius,
                orbitPhase, orbitInclination, landingRadiusScale, shadowRadiusScale, bodyShape, bodyState, bodyStateStartTick);
    }

    public WorldPlanet withLayers(List<PlanetLayer> layers) {
        return copy(destination, texture, x, y, z, size, rings, layers, atmosphereColor, atmosphereThickness,
                tiltX, tiltY, rotationSpeed, emissive, glowColor, glowRadius, orbitingPlanet, orbitSpeed, orbitRadius,
                orbitPhase, orbitInclination, landingRadiusScale, shadowRadiusScale, bodyShape, bodyState, bodyStateStartTick);
    }

    public WorldPlanet withOrbitParent(ResourceLocation orbitingPlanet) {
        return copy(destination, texture, x, y, z, size, rings, layers, atmosphereColor, atmosphereThickness,
                tiltX, tiltY, rotationSpeed, emissive, glowColor, glowRadius, orbitingPlanet, orbitSpeed, orbitRadius,
                orbitPhase, orbitInclination, landingRadiusScale, shadowRadiusScale, bodyShape, bodyState, bodyStateStartTick);
    }

    public WorldPlanet withRings(List<PlanetRing> rings) {
        return copy(destination, texture, x, y, z, size, rings, layers, atmosphereColor, atmosphereThickness,
                tiltX, tiltY, rotationSpeed, emissive, glowColor, glowRadius, orbitingPlanet, orbitSpeed, orbitRadius,
                orbitPhase, orbitInclination, landingRadiusScale, shadowRadiusScale, bodyShape, bodyState, bodyStateStartTick);
    }

    public WorldPlanet withScales(float landingRadiusScale, float shadowRadiusScale) {
        return copy(destination, texture, x, y, z, size, rings, layers, atmosphereColor, atmosphereThickness,
                tiltX, tiltY, rotationSpeed, emissive, glowColor, glowRadius, orbitingPlanet, orbitSpeed, orbitRadius,
                orbitPhase, orbitInclination, landingRadiusScale, shadowRadiusScale, bodyShape, bodyState, bodyStateStartTick);
    }

    public WorldPlanet withDestination(ResourceLocation destination) {
        // A new destination also changes the id by which other bodies and the tick handler find
        // this one.
        return copy(destination, texture, x, y, z, size, rings, layers, atmosphereColor, atmosphereThickness,
                tiltX, tiltY, rotationSpeed, emissive, glowColor, glowRadius, orbitingPlanet, orbitSpeed, orbitRadius,
                orbitPhase, orbitInclination, landingRadiusScale, shadowRadiusScale, bodyShape, bodyState, bodyStateStartTick);
    }

    /** A new body with the given values; names, sky and travel settings are carried over. */
    private WorldPlanet copy(ResourceLocation destination, ResourceLocation texture, double x, double y, double z,
                             float size, List<PlanetRing> rings, List<PlanetLayer> layers,
                             int atmosphereColor, float atmosphereThickness, float tiltX, float tiltY,
                             float rotationSpeed, boolean emissive, int glowColor, float glowRadius,
                             ResourceLocation orbitingPlanet, float orbitSpeed, float orbitRadius,
                             float orbitPhase, float orbitInclination, float landingRadiusScale,
                             float shadowRadiusScale, PlanetLayer.Shape bodyShape, BodyState bodyState,
                             long bodyStateStartTick) {
        // The same rings and layers lists are handed to the new body, so original and copy share
        // them; destructionDurationTicks always comes from this body.
        WorldPlanet copy = new WorldPlanet(destination, texture, x, y, z, size, rings, layers, atmosphereColor,
                atmosphereThickness, tiltX, tiltY, rotationSpeed, emissive, glowColor, glowRadius, orbitingPlanet,
                orbitSpeed, orbitRadius, orbitPhase, orbitInclination, landingRadiusScale, shadowRadiusScale,
                bodyShape, bodyState, bodyStateStartTick, destructionDurationTicks);
        copy.displayName = displayName;
        copy.galaxy = galaxy;
        copy.system = system;
        copy.showsSkyBodies = showsSkyBodies;
        copy.skyLatitude = skyLatitude;
        copy.skyLongitude = skyLongitude;
        copy.fastTravelScale = fastTravelScale;
        copy.atmosphereDensity = atmosphereDensity;
        return copy;
    }
}
