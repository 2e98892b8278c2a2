/*
 * Drives a client-side particle aura system in which each living entity's aura descriptors live in
 * a two-level map, keyed first by entity UUID and then by aura id. On every client tick end,
 * existing particles are aged and moved, and expired ones are dropped. The ENLIGHTENMENT halo
 * entry is then put or removed, and every aura of every living entity spawns new particles into
 * one shared list according to its pattern type. At the render stage after translucent blocks,
 * that list is grouped by texture and blend mode and drawn as camera-facing quads. When an entity
 * leaves the level, its aura map is discarded. The tick handler fills and mutates the static
 * collections, and the render handler only reads them.
 */
package net.jalsanex.corewithstuff.client.events;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.jalsanex.corewithstuff.effect.ModEffects;

import org.joml.Quaternionf;
import org.joml.Vector3f;

@Mod.EventBusSubscriber(modid = "corewithstuff", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public class AuraVisualEvents {
    /**
     * When false, only the local player (compared by reference with mc.f_91074_) skips spawning
     * new particles. Its enlightenment entry is still kept current, and its already spawned
     * particles keep ticking until they expire.
     */
    public static boolean showAurasLocally = true;

    /**
     * Matched case-insensitively, so "Star" and "STAR" give the same texture, while a null shape
     * throws. This is called once per particle per frame and builds a fresh ResourceLocation each
     * time; batching still works because equal namespace and path compare equal as map keys. Note
     * that "snow" maps to ice.png.
     */
    private static ResourceLocation getTextureForShape(String shape) {
        return switch (shape.toLowerCase()) {
            case "star" -> new ResourceLocation("corewithstuff", "textures/particle/star.png");
            case "circle" -> new ResourceLocation("corewithstuff", "textures/particle/circle.png");
            case "diamond" -> new ResourceLocation("corewithstuff", "textures/particle/diamond.png");
            case "spark" -> new ResourceLocation("corewithstuff", "textures/particle/spark.png");
            case "electric_spark" -> new ResourceLocation("corewithstuff", "textures/particle/electric_spark.png");
            case "electric_spark2" -> new ResourceLocation("corewithstuff", "textures/particle/electric_spark2.png");
            case "electric_spark3" -> new ResourceLocation("corewithstuff", "textures/particle/electric_spark3.png");
            case "smoke" -> new ResourceLocation("corewithstuff", "textures/particle/smoke.png");
            case "aura" -> new ResourceLocation("corewithstuff", "textures/particle/aura.png");      
            case "snow" -> new ResourceLocation("corewithstuff", "textures/particle/ice.png");      
            case "test" -> new ResourceLocation("corewithstuff", "textures/particle/test.png");      
            case "boem" -> new ResourceLocation("corewithstuff", "textures/particle/boem.png");      
            
            // Any unlisted shape falls back to the vanilla generic particle texture instead of
            // failing.
            default -> new ResourceLocation("minecraft", "textures/particle/generic_0.png");
        };
    }

    /**
     * Describes one aura. pType picks the per-tick motion in CustomParticle.tick, pShape picks the
     * texture, aType picks the spawn pattern in onClientTick, and size and color are copied into
     * every spawned particle. The id is expected to match the key it is stored under.
     */
    public static class AuraData {
        public String id;
        public String pType;
        public String pShape;
        public String aType;   
        /**
         * Read as 0xRRGGBB; only the low 24 bits are ever used, and alpha comes from the
         * particle's own fade.
         */
        public int color;      
        /**
         * Base spawn amount per tick. Several patterns scale it (scream ×4, pulse ×3, inner_aura
         * ×2, creator rings ×1.5) and some spawn two particles per step, so the real per-tick
         * count can be several times this value.
         */
        public int count;      
        public float size;
        /**
         * Pattern radius in blocks around the entity; some patterns scale it further, such as 0.75
         * for the upper aura ring or 1.3 and 1.4 for the creator rings.
         */
        public float radius;   

        public AuraData(String id, String pType, String pShape, String aType, int color, int count, float size, float radius) {
            this.id = id;
            this.pType = pType;
            this.pShape = pShape;
            this.aType = aType;
            this.color = color;
            this.count = count;
            this.size = size;
            this.radius = radius;
        }
    }

    /**
     * Maps entity UUID to aura id to data; putting an existing id replaces it. An inner map can be
     * left empty after the halo entry is removed, and the tick loop skips empty maps.
     */
    public static final Map<UUID, Map<String, AuraData>> ACTIVE_AURAS = new HashMap<>();
    /**
     * Holds every live particle from every entity. It grows only through the spawn paths and
     * shrinks only when tick returns false.
     */
    public static final List<CustomParticle> ACTIVE_PARTICLES = new ArrayList<>();

    /**
     * A particle in world coordinates with a per-tick velocity. The target is read only by the
     * "implode" motion, and currentSize and alpha are what drawBatch renders.
     */
    public static class CustomParticle {
        public double x, y, z;
        public double vx, vy, vz;
        public double targetX, targetY, targetZ;
        public int color;
        public float baseSize;
        public float currentSize;
        public float alpha;
        public int age, maxAge;
        public String pType;
        public String pShape;

        /**
         * The target starts at the spawn point, so an implode particle is pulled back toward where
         * it appeared unless the caller overrides it, as the shield pattern does.
         */
        public CustomParticle(String pType, String pShape, double x, double y, double z, double vx, double vy, double vz, int color, float size, int maxAge) {
            this.pType = pType;
            this.pShape = pShape;
            this.x = x; this.y = y; this.z = z;
            this.vx = vx; this.vy = vy; this.vz = vz;
            this.color = color;
            this.baseSize = size; this.currentSize = size;
            this.alpha = 1.0f;
            this.age = 0; this.maxAge = maxAge;
            this.targetX = x; this.targetY = y; this.targetZ = z;
        }

        /**
         * Returns false once expired. Because age is incremented before the check, a particle with
         * maxAge 10 returns true for ages 1 through 9 and is removed on its tenth tick.
         * Type-specific changes run first, then the position moves by the velocity, then a linear
         * alpha fade is applied. Unknown types simply drift with their spawn velocity.
         */
        public boolean tick() {
            this.age++;
            if (this.age >= this.maxAge) return false;

            // The switch lowercases pType, but the fade check below compares exact case; a null
            // pType throws here.
            switch (pType.toLowerCase()) {
                case "wisp":
                    this.vy += 0.003;
                    this.vx *= 0.92; this.vz *= 0.92;
                    // Shrinks linearly to nothing: with maxAge 20, at age 10 the size is half of
                    // baseSize.
                    this.currentSize = baseSize * (1.0f - ((float)this.age / maxAge));
                    break;
                case "spark":
                    this.vy -= 0.02;
                    this.vx *= 0.95; this.vz *= 0.95;
                    this.currentSize = baseSize * 0.5f;
                    break;
                case "sparkle":
                    this.vx *= 0.8; this.vy *= 0.8; this.vz *= 0.8;
                    // Alpha swings between 0 and 1 with a period of about 12.6 ticks (2π/0.5). The
                    // fade below skips this type so the flicker is kept.
                    this.alpha = 0.5f + 0.5f * (float)Math.sin(this.age * 0.5);
                    break;
                case "smoke":
                    this.vx *= 0.98; this.vy *= 0.98; this.vz *= 0.98;
                    // Grows to twice its base size by the end of its life while fading out, which
                    // is why the shared fade excludes it.
                    this.currentSize = baseSize * (1.0f + ((float)this.age / maxAge)); 
                    this.alpha = 1.0f - ((float)this.age / maxAge);
                    break;
                case "star":
                    this.currentSize = baseSize * (1.0f - ((float)this.age / maxAge));
                    break;
                case "twinkle":
                    // Velocity is zeroed, which also discards the spawn jitter. The size pulses
                    // between 0.5 and 1.5 of base, and the abs makes each pulse last about 10.5
                    // ticks.
                    this.vx = 0; this.vy = 0; this.vz = 0;
                    float scalePhase = (float)Math.sin(this.age * 0.3);
                    this.currentSize = baseSize * (0.5f + Math.abs(scalePhase));
                    break;
                case "orbit":
                    // Adds a rotating push each tick, so the velocity accumulates and the particle
                    // drifts in loops while rising.
                    this.vx += Math.cos(this.age * 0.2) * 0.01;
                    this.vz += Math.sin(this.age * 0.2) * 0.01;
                    this.vy += 0.002;
                    this.currentSize = baseSize * (1.0f - ((float)this.age / maxAge));
                    break;
                case "glitch":
                    // Jumps by up to ±0.3 blocks per axis every third tick; zeroing the velocity
                    // keeps it still between jumps.
                    if (this.age % 3 == 0) {
                        this.x += (Math.random() - 0.5) * 0.6;
                        this.y += (Math.random() - 0.5) * 0.6;
                        this.z += (Math.random() - 0.5) * 0.6;
                    }
                    this.vx = 0; this.vy = 0; this.vz = 0;
                    break;
                case "flame":
                    this.vy += 0.01;
                    this.vx *= 0.9; this.vz *= 0.9;
                    this.currentSize = baseSize * (1.0f - ((float)this.age / maxAge));
                    break;
                case "rain":
                    this.vy -= 0.05; 
                    this.currentSize = baseSize * 0.7f;
                    break;
                case "float":
                    this.vx = Math.sin(this.age * 0.1) * 0.02;
                    this.vz = Math.cos(this.age * 0.1) * 0.02;
                    this.vy += 0.005; 
                    this.currentSize = baseSize;
                    break;
                case "implode":
                    // Acts as a damped spring toward the target: 2% of the gap is added to the
                    // velocity each tick, then the velocity keeps 85%, so the particle settles
                    // instead of oscillating forever.
                    double dx = this.targetX - this.x;
                    double dy = this.targetY - this.y;
                    double dz = this.targetZ - this.z;
                    this.vx += dx * 0.02; this.vy += dy * 0.02; this.vz += dz * 0.02;
                    this.vx *= 0.85; this.vy *= 0.85; this.vz *= 0.85;
                    this.currentSize = baseSize * (1.0f - ((float)this.age / maxAge));
                    break;
                case "spiral":
                    // The horizontal velocity is replaced rather than added, which traces a circle
                    // of radius 0.05/0.4 = 0.125 blocks, while vy grows by 0.01 every tick, so the
                    // climb accelerates.
                    this.vx = Math.cos(this.age * 0.4) * 0.05;
                    this.vz = Math.sin(this.age * 0.4) * 0.05;
                    this.vy += 0.01;
                    break;
                case "bounce":
                    this.vy -= 0.02; 
                    // Gravity pulls down each tick, and every tenth tick vy is reset to 0.1 to
                    // give a fixed hop.
                    if (this.age % 10 == 0) this.vy = 0.1; 
                    this.vx *= 0.9; this.vz *= 0.9;
                    break;
            }

            // Movement runs after the type-specific update, so a velocity changed this tick takes
            // effect this same tick.
            this.x += vx; this.y += vy; this.z += vz;
            
            // Linear fade: with maxAge 20, alpha is 0.5 at age 10.
            if (!pType.equals("sparkle") && !pType.equals("smoke")) {
                this.alpha = 1.0f - ((float)this.age / maxAge);
            }
            return true;
        }
    }

    /**
     * Runs only in the END phase, so the work happens once per tick rather than twice.
     */
    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();
        // Nothing is ticked or spawned while mc.f_91073_ is null or m_91104_ returns true, so
        // particles freeze in place in that state.
        if (mc.f_91073_ == null || mc.m_91104_()) return;

        // Every pattern angle and cycle is derived from this value, so the same pattern type stays
        // in phase across all entities.
        long time = mc.f_91073_.m_46467_();

        // Existing particles are advanced before new ones are added, so a particle spawned this
        // tick is drawn at its spawn point before its first move.
        ACTIVE_PARTICLES.removeIf(p -> !p.tick());

        // Non-living entities are ignored entirely.
        for (Entity entity : mc.f_91073_.m_104735_()) {
            if (entity instanceof LivingEntity living) {
                // Re-put every tick while the effect is active, which also creates the entity's
                // inner map. At 150 per tick with lives of 20 or more ticks, this halo alone keeps
                // thousands of particles alive per entity.
                if (living.m_21023_(ModEffects.ENLIGHTENMENT.get())) {
                    ACTIVE_AURAS.computeIfAbsent(living.m_20148_(), k -> new HashMap<>()).put("enlightenment_halo", 
                        new AuraData("enlightenment_halo", "sparkle", "aura", "crown", 0xFFD700, 150, 0.20f, 0.40f));
                } else if (ACTIVE_AURAS.containsKey(living.m_20148_())) {
                    // Removes only the halo entry; other auras on the same entity are untouched.
                    ACTIVE_AURAS.get(living.m_20148_()).remove("enlightenment_halo");
                }

                // This is placed after the enlightenment update so the local player's aura map
                // stays current even when its particles are hidden.
                if (!showAurasLocally && living == mc.f_91074_) continue;

                Map<String, AuraData> entityAuras = ACTIVE_AURAS.get(living.m_20148_());
                if (entityAuras == null || entityAuras.isEmpty()) continue;

                double px = living.m_20185_(), py = living.m_20186_(), pz = living.m_20189_();
                // Drawn once per entity per tick and shared by all of that entity's auras for this
                // tick.
                int maxLife = 20 + mc.f_91073_.f_46441_.m_188503_(15);
                
                // Yaw açısını hesapla (Ayaklara göre kanat uçları sabit kalsın diye)
                double yawRad = Math.toRadians(living.f_20883_);

                // Each aura spawns independently, so an entity with several auras adds the
                // particle counts of all of them.
                for (AuraData data : entityAuras.values()) {
                    // The type is lowercased; an unrecognised type spawns nothing and raises no
                    // error.
                    switch (data.aType.toLowerCase()) {
                        case "aura":
                            // Two counter-rotating rings: a lower one at full radius bobbing ±0.3
                            // around 0.15 above the feet, and an upper one at 0.75 radius around
                            // 1.1 up. With count 8, points sit 45° apart and 16 particles spawn
                            // per tick.
                            for (int i = 0; i < data.count; i++) {
                                double offset = (2 * Math.PI * i) / data.count;
                                double a1 = time * 0.12 + offset, a2 = -(time * 0.09) + offset;
                                spawn(data, px + Math.cos(a1) * data.radius, py + 0.15 + Math.sin(time * 0.08) * 0.3, pz + Math.sin(a1) * data.radius, 0, 0, 0, maxLife);
                                spawn(data, px + Math.cos(a2) * (data.radius * 0.75), py + 1.1 + Math.cos(time * 0.10) * 0.2, pz + Math.sin(a2) * (data.radius * 0.75), 0, 0, 0, maxLife);
                            }
                            break;

                        case "wave":
                            for (int i = 0; i < data.count; i++) {
                                // Height cycles from 0 to 2.8 every 60 ticks, with each point
                                // shifted by 8 ticks. For example, at time 100 and i=1, (108 %
                                // 60)/60 × 2.8 = 2.24.
                                double yOff = ((time + (i * 8)) % 60) / 60.0 * 2.8;
                                // Winds 2.5 turns over the full height while the whole pattern
                                // turns with time. The second spawn is the mirrored strand, half a
                                // turn away with reversed velocity.
                                double angle = yOff * Math.PI * 2.5 + (time * 0.15);
                                double vx = Math.cos(angle) * 0.02;
                                double vz = Math.sin(angle) * 0.02;
                                spawn(data, px + Math.cos(angle) * data.radius, py + yOff, pz + Math.sin(angle) * data.radius, vx, 0, vz, maxLife);
                                spawn(data, px + Math.cos(angle + Math.PI) * data.radius, py + yOff, pz + Math.sin(angle + Math.PI) * data.radius, -vx, 0, -vz, maxLife);
                            }
                            break;

                        case "column":
                            // Five pillars orbit at the aura radius; each gets count particles at
                            // random heights up to 2.6, rising at 0.08 per tick plus jitter.
                            int pillars = 5;
                            for (int p = 0; p < pillars; p++) {
                                double angle = (time * 0.04) + (2 * Math.PI * p / pillars);
                                double cx = px + Math.cos(angle) * data.radius, cz = pz + Math.sin(angle) * data.radius;
                                for (int i = 0; i < data.count; i++)
                                    spawn(data, cx, py + Math.random() * 2.6 + (Math.sin(time * 0.1 + p) * 0.3), cz, 0, 0.08, 0, maxLife);
                            }
                            break;

                        case "scream":
                            // The shell radius grows from 0 to full radius over 25 ticks and then
                            // snaps back.
                            double cycle = (time % 25) / 25.0;
                            double currentRad = data.radius * cycle;
                            for (int i = 0; i < data.count * 4; i++) {
                                double theta = Math.random() * 2 * Math.PI;
                                // Taking acos of a uniform value in [-1,1] spreads the directions
                                // evenly over the sphere instead of bunching them at the poles.
                                double phi = Math.acos(2 * Math.random() - 1);
                                double dirX = Math.sin(phi) * Math.cos(theta);
                                double dirY = Math.sin(phi) * Math.sin(theta);
                                double dirZ = Math.cos(phi);
                                // Each particle flies outward along its own direction at 0.15 per
                                // tick and has a fixed life of 15 instead of maxLife.
                                spawn(data, px + currentRad * dirX, py + 1.0 + currentRad * dirY, pz + currentRad * dirZ, dirX * 0.15, dirY * 0.15, dirZ * 0.15, 15);
                            }
                            break;

                        case "inner_aura":
                            // Traces a trefoil knot. Its coordinates reach about ±3, so scaling by
                            // 0.28 × radius keeps it within roughly 0.84 blocks of the chest for
                            // radius 1.
                            for (int i = 0; i < data.count * 2; i++) {
                                double t = time * 0.15 + (i * 0.2);
                                double kx = Math.sin(t) + 2 * Math.sin(2 * t);
                                double ky = Math.cos(t) - 2 * Math.cos(2 * t);
                                double kz = -Math.sin(3 * t);
                                double scale = data.radius * 0.28;
                                spawn(data, px + (kx * scale), py + 1.0 + (ky * scale), pz + (kz * scale), kx * 0.01, ky * 0.01, kz * 0.01, maxLife);
                            }
                            break;

                        case "crown":
                            for (int i = 0; i < data.count; i++) {
                                // A flat ring 2.2 above the feet, turning 0.1 rad per tick, so a
                                // full turn takes about 63 ticks.
                                double angle = (time * 0.1) + (2 * Math.PI * i / data.count);
                                spawn(data, px + Math.cos(angle) * data.radius, py + 2.2, pz + Math.sin(angle) * data.radius, 0, 0, 0, maxLife);
                            }
                            break;

                        case "vortex":
                            for (int i = 0; i < data.count; i++) {
                                // Height cycles from 0 to 2.5 every 25 ticks, and the radius grows
                                // in proportion, which forms an upward-widening cone. At height
                                // 1.25 the radius is half the aura radius.
                                double angle = (time * 0.2) + (i * 0.5);
                                double height = ((time * 0.1) + (i * 0.1)) % 2.5;
                                double spiralRad = data.radius * (height / 2.5);
                                spawn(data, px + Math.cos(angle) * spiralRad, py + height, pz + Math.sin(angle) * spiralRad, 0, 0.05, 0, maxLife);
                            }
                            break;

                        case "pulse":
                            // The radius ramps up over 15 ticks, and particles live only 10 ticks
                            // with no base velocity, so each ring fades before the next cycle
                            // finishes.
                            double pCycle = (time % 15) / 15.0;
                            for (int i = 0; i < data.count * 3; i++) {
                                double theta = Math.random() * 2 * Math.PI;
                                double phi = Math.acos(2 * Math.random() - 1);
                                double pulseRad = data.radius * pCycle;
                                spawn(data, px + pulseRad * Math.sin(phi) * Math.cos(theta), py + 1.0 + pulseRad * Math.sin(phi) * Math.sin(theta), pz + pulseRad * Math.cos(phi), 0, 0, 0, 10);
                            }
                            break;

                        case "wings":
                            for (int i = 0; i < data.count; i++) {
                                double t = time * 0.2 + (i * 0.6);
                                // Both wings start 0.3 behind the body on the local z axis before
                                // the yaw rotation.
                                double localZ = -0.3; // Sırtın arkası
                                double wingX = Math.sin(t) * data.radius;
                                // This equals 0.75 × radius × sin 2t, so the wing tip rises and
                                // falls twice per sweep.
                                double wingY = Math.cos(t) * Math.sin(t) * data.radius * 1.5;
                                
                                // Sağ Kanat (Offset +X için rotasyon)
                                double rRotX = wingX * Math.cos(yawRad) - localZ * Math.sin(yawRad);
                                // A standard 2D rotation by the entity's yaw angle, so the wings
                                // stay behind the body when it turns.
                                double rRotZ = wingX * Math.sin(yawRad) + localZ * Math.cos(yawRad);
                                spawn(data, px + rRotX, py + 1.2 + wingY, pz + rRotZ, 0, 0, 0, maxLife);
                                
                                // Sol Kanat (Offset -X için rotasyon)
                                double lRotX = -wingX * Math.cos(yawRad) - localZ * Math.sin(yawRad);
                                // Same as the right wing with the sideways offset negated, which
                                // mirrors it across the body.
                                double lRotZ = -wingX * Math.sin(yawRad) + localZ * Math.cos(yawRad);
                                spawn(data, px + lRotX, py + 1.2 + wingY, pz + lRotZ, 0, 0, 0, maxLife);
                            }
                            break;

                        case "ascendant":
                            for (int i = 0; i < data.count; i++) {
                                // Random points in a ring from 0.3 to 1.0 of the radius and up to
                                // 2 blocks high, drifting upward at 0.02 per tick.
                                double angle = Math.random() * 2 * Math.PI;
                                double dist = data.radius * (0.3 + Math.random() * 0.7);
                                double height = Math.random() * 2.0;
                                spawn(data, px + Math.cos(angle) * dist, py + height, pz + Math.sin(angle) * dist, 0, 0.02, 0, maxLife);
                            }
                            break;

                        case "halo":
                            for (int i = 0; i < data.count; i++) {
                                // A ring 2.3 above the feet, first tilted by the pitch from
                                // m_146909_ and then rotated by yaw. At pitch 0 it lies flat.
                                double angle = (time * 0.05) + (2 * Math.PI * i / data.count);
                                double pitchRad = Math.toRadians(living.m_146909_());
                                double localZ = Math.cos(angle) * data.radius;
                                double localX = Math.sin(angle) * data.radius;
                                double rotY = localZ * Math.sin(pitchRad);
                                double rotZ = localZ * Math.cos(pitchRad);
                                double globalX = localX * Math.cos(yawRad) - rotZ * Math.sin(yawRad);
                                double globalZ = localX * Math.sin(yawRad) + rotZ * Math.cos(yawRad);
                                spawn(data, px + globalX, py + 2.3 + rotY, pz + globalZ, 0, 0, 0, maxLife);
                            }
                            break;

                        case "shield":
                            for (int i = 0; i < data.count; i++) {
                                // Random points on a sphere of the aura radius centred 1 block up,
                                // spread evenly with the same acos method as scream.
                                double t = Math.random() * 2 * Math.PI;
                                double p = Math.acos(2 * Math.random() - 1);
                                double x = px + data.radius * Math.sin(p) * Math.cos(t);
                                double y = py + 1.0 + data.radius * Math.sin(p) * Math.sin(t);
                                double z = pz + data.radius * Math.cos(p);
                                // Built directly instead of through spawn, so these particles get
                                // no velocity jitter.
                                CustomParticle cp = new CustomParticle(data.pType, data.pShape, x, y, z, 0, 0, 0, data.color, data.size, maxLife);
                                // The target is set to the sphere centre, so an "implode" particle
                                // type pulls the shell inward, while other types ignore it.
                                cp.targetX = px; cp.targetY = py + 1.0; cp.targetZ = pz;
                                ACTIVE_PARTICLES.add(cp);
                            }
                            break;

                            case "dna":
                            for (int i = 0; i < data.count; i++) {
                                // Height cycles over 40 ticks, and 3π of angle across the height
                                // gives 1.5 turns. The second spawn is the opposite strand, offset
                                // by π.
                                double h = ((time + (i * 2)) % 40) / 40.0 * 2.5;
                                double ang = h * Math.PI * 3 + (time * 0.1);
                                // İki şerit de dışa doğru (data.radius kadar) genişler
                                spawn(data, px + Math.cos(ang) * data.radius, py + h, pz + Math.sin(ang) * data.radius, 0, 0, 0, maxLife);
                                spawn(data, px + Math.cos(ang + Math.PI) * data.radius, py + h, pz + Math.sin(ang + Math.PI) * data.radius, 0, 0, 0, maxLife);
                            }
                            break;

                        case "creator":
                            // 1. Üst Taç Hareketi
                            double crownHeight = 2.4 + Math.sin(time * 0.05) * 0.1;
                            for (int i = 0; i < data.count; i++) {
                                double crownAngle = (time * 0.06) + (2 * Math.PI * i / data.count);
                                double hX = Math.cos(crownAngle) * (data.radius * 0.65);
                                double hZ = Math.sin(crownAngle) * (data.radius * 0.65);
                                spawn(data, px + hX, py + crownHeight, pz + hZ, 0, 0, 0, maxLife);
                            }

                            // 2. Halkaların Dönmesi ve "Topoloji Döngüleri" (Enerji Halkaları)
                            for (int i = 0; i < (data.count * 1.5); i++) {
                                // The loop bound is a double, so with count 5 it runs 8 times (i
                                // up to 7) while the spacing still divides the circle by 7.5.
                                double ringOffset = (2 * Math.PI * i / (data.count * 1.5));
                                // Halka 1 (Eğimli)
                                double r1Angle = (time * 0.04) + ringOffset;
                                double r1Radius = data.radius * 1.3;
                                double r1X = Math.cos(r1Angle) * r1Radius;
                                // The 0.5 and 0.866 factors are sin and cos of 30°, which tilt
                                // this ring 30° about the x axis.
                                double r1Y = -Math.sin(r1Angle) * r1Radius * 0.5;
                                double r1Z = Math.sin(r1Angle) * r1Radius * 0.866;
                                spawn(data, px + r1X, py + 1.1 + r1Y, pz + r1Z, 0, 0, 0, maxLife);

                                // Halka 2 (Ters Eğim ve Daha Geniş)
                                double r2Angle = (-time * 0.035) + ringOffset;
                                double r2Radius = data.radius * 1.4;
                                double r2X = Math.cos(r2Angle) * r2Radius * 0.866;
                                // The same 30° tilt is applied about the z axis instead, and the
                                // ring turns the opposite way with a slightly larger radius.
                                double r2Y = Math.cos(r2Angle) * r2Radius * 0.5;
                                double r2Z = Math.sin(r2Angle) * r2Radius;
                                spawn(data, px + r2X, py + 1.1 + r2Y, pz + r2Z, 0, 0, 0, maxLife);
                            }

                            // 3. Ana Gövde: Yukarı Doğru Süzülen "Işıklı Ruhlar"
                            if (time % 2 == 0) { // Her 2 tickte bir yeni parçacık uçur
                                double pX = px + (Math.random() - 0.5) * (data.radius * 0.8);
                                double pZ = pz + (Math.random() - 0.5) * (data.radius * 0.8);
                                // Starts at a random spot within ±0.4 × radius of the centre.
                                spawn(data, pX, py - 0.2, pZ, 0, 0.05, 0, maxLife + 15);
                            }
                            break;

                            case "orbit_ring":
                            // Two vertical streaks at opposite points of a circle, turning 0.1 rad
                            // per tick; each gets count particles at random heights with a life of
                            // 10.
                            double ringAngle = time * 0.1;
                            double ringX = Math.cos(ringAngle) * data.radius;
                            double ringZ = Math.sin(ringAngle) * data.radius;
                            for (int i = 0; i < data.count; i++) {
                                spawn(data, px + ringX, py + Math.random() * 2.0, pz + ringZ, 0, 0, 0, 10);
                                spawn(data, px - ringX, py + Math.random() * 2.0, pz - ringZ, 0, 0, 0, 10);
                            }
                            break;

                        case "trail":
                            // Spawns only while the value from m_20184_().m_82556_() exceeds 0.01,
                            // scattered within half the radius on each horizontal axis.
                            if (living.m_20184_().m_82556_() > 0.01) {
                                for (int i = 0; i < data.count; i++) {
                                    spawn(data, px + (Math.random() - 0.5) * data.radius, py + Math.random() * 2.0, pz + (Math.random() - 0.5) * data.radius, 0, 0, 0, maxLife);
                                }
                            }
                            break;
                    }
                }
            }
        }
    }

    /**
     * Adds up to ±0.01 per axis to each velocity so particles with the same pattern position don't
     * stay stacked.
     */
    private static void spawn(AuraData data, double x, double y, double z, double vx, double vy, double vz, int maxLife) {
        vx += (Math.random() - 0.5) * 0.02;
        vy += (Math.random() - 0.5) * 0.02;
        vz += (Math.random() - 0.5) * 0.02;
        ACTIVE_PARTICLES.add(new CustomParticle(data.pType, data.pShape, x, y, z, vx, vy, vz, data.color, data.size, maxLife));
    }

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        // Drawing only at this stage places the quads after translucent blocks; an empty list
        // skips all render state changes.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) return;
        if (ACTIVE_PARTICLES.isEmpty()) return; 

        PoseStack poseStack = event.getPoseStack();
        Camera camera = event.getCamera();
        Vec3 camPos = camera.m_90583_();
        Quaternionf camRot = camera.m_253121_();

        // Depth writes are turned off so overlapping translucent quads don't hide each other; they
        // are turned back on at the end.
        RenderSystem.depthMask(false);
        RenderSystem.setShader(GameRenderer::m_172820_);

        Tesselator tesselator = Tesselator.m_85913_();
        BufferBuilder builder = tesselator.m_85915_();

        // Particles are grouped by texture so each texture is bound once and drawn in one buffer.
        Map<ResourceLocation, List<CustomParticle>> additiveBatches = new HashMap<>();
        Map<ResourceLocation, List<CustomParticle>> normalBatches = new HashMap<>();

        for (CustomParticle p : ACTIVE_PARTICLES) {
            float r = ((p.color >> 16) & 0xFF) / 255.0f;
            float g = ((p.color >> 8) & 0xFF) / 255.0f;
            float b = (p.color & 0xFF) / 255.0f;
            
            // Rec. 709 luma weights. 0x202020 gives about 0.125 and is drawn additively, while
            // 0x101010 gives about 0.063 and uses normal blending, because near-black colors would
            // add almost nothing under additive blending.
            float luminance = 0.2126f * r + 0.7152f * g + 0.0722f * b;
            ResourceLocation texture = getTextureForShape(p.pShape);

            if (luminance < 0.1f) {
                normalBatches.computeIfAbsent(texture, k -> new ArrayList<>()).add(p);
            } else {
                additiveBatches.computeIfAbsent(texture, k -> new ArrayList<>()).add(p);
            }
        }

        // Corners of a 2×2 square centred on the origin in the XY plane. Rotating it by the camera
        // rotation turns it to face the viewer.
        Vector3f[] baseVecs = {
            new Vector3f(-1, -1, 0), new Vector3f(-1, 1, 0),
            new Vector3f(1, 1, 0), new Vector3f(1, -1, 0)
        };

        if (!additiveBatches.isEmpty()) {
            RenderSystem.enableBlend();
            // With SRC_ALPHA and ONE, the colour is added to what is behind it, which brightens
            // overlaps.
            RenderSystem.blendFunc(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE);

            for (Map.Entry<ResourceLocation, List<CustomParticle>> batch : additiveBatches.entrySet()) {
                RenderSystem.setShaderTexture(0, batch.getKey());
                // The texture is set before the batch is opened, and each batch is closed with
                // m_85914_ before the next texture is bound.
                builder.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85819_);
                drawBatch(batch.getValue(), builder, poseStack, camPos, camRot, baseVecs);
                tesselator.m_85914_();
            }
        }

        // Normal batches are drawn after the additive ones, using the default blend function.
        if (!normalBatches.isEmpty()) {
            RenderSystem.enableBlend();
            RenderSystem.defaultBlendFunc(); 

            for (Map.Entry<ResourceLocation, List<CustomParticle>> batch : normalBatches.entrySet()) {
                RenderSystem.setShaderTexture(0, batch.getKey());
                builder.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85819_);
                drawBatch(batch.getValue(), builder, poseStack, camPos, camRot, baseVecs);
                tesselator.m_85914_();
            }
        }

        // Restores blending and depth writes so later rendering is not affected.
        RenderSystem.disableBlend();
        RenderSystem.depthMask(true);
    }

    /**
     * Positions are taken relative to the camera before the pose matrix is applied. Each corner is
     * rotated, then scaled by currentSize × 0.15, then moved to the particle. With a halo size of
     * 0.20, the half-width is 0.03, so the quad is 0.06 blocks across.
     */
    private static void drawBatch(List<CustomParticle> list, BufferBuilder builder, PoseStack poseStack, Vec3 camPos, Quaternionf camRot, Vector3f[] baseVecs) {
        for (CustomParticle p : list) {
            float x = (float) (p.x - camPos.f_82479_);
            float y = (float) (p.y - camPos.f_82480_);
            float z = (float) (p.z - camPos.f_82481_);

            // New vectors are made for each particle so the shared baseVecs stay unchanged.
            Vector3f[] vecs = new Vector3f[4];
            for (int i = 0; i < 4; i++) {
                vecs[i] = new Vector3f(baseVecs[i]);
                vecs[i].rotate(camRot);
                vecs[i].mul(p.currentSize * 0.15f);
                vecs[i].add(x, y, z);
            }

            float r = ((p.color >> 16) & 0xFF) / 255.0f;
            float g = ((p.color >> 8) & 0xFF) / 255.0f;
            float b = (p.color & 0xFF) / 255.0f;
            // Alpha is converted to 0..255 and clamped to that range before being passed back as a
            // fraction.
            int a = (int)(p.alpha * 255);
            if (a < 0) a = 0; if (a > 255) a = 255;

            // The four vertices follow the baseVecs order; the second call on each receives the
            // corner pair (0,1), (0,0), (1,0) or (1,1).
            builder.m_252986_(poseStack.m_85850_().m_252922_(), vecs[0].x(), vecs[0].y(), vecs[0].z()).m_7421_(0, 1).m_85950_(r, g, b, a / 255.0f).m_5752_();
            builder.m_252986_(poseStack.m_85850_().m_252922_(), vecs[1].x(), vecs[1].y(), vecs[1].z()).m_7421_(0, 0).m_85950_(r, g, b, a / 255.0f).m_5752_();
            builder.m_252986_(poseStack.m_85850_().m_252922_(), vecs[2].x(), vecs[2].y(), vecs[2].z()).m_7421_(1, 0).m_85950_(r, g, b, a / 255.0f).m_5752_();
            builder.m_252986_(poseStack.m_85850_().m_252922_(), vecs[3].x(), vecs[3].y(), vecs[3].z()).m_7421_(1, 1).m_85950_(r, g, b, a / 255.0f).m_5752_();
        }
    }

    /**
     * Drops the entity's whole aura map, so any aura must be put again if the entity comes back.
     * Particles it already spawned live on until they expire.
     */
    @SubscribeEvent
    public static void onEntityLeave(EntityLeaveLevelEvent event) {
        if (event.getEntity() instanceof LivingEntity living) {
            ACTIVE_AURAS.remove(living.m_20148_());
        }
    }
}
