/*
 * Carries per-dimension planet settings, keyed by dimension ResourceLocation, and copies them into
 * PlanetManager's CLIENT_ maps on receipt. toBytes writes fourteen maps in a fixed order: the ten
 * named maps, then the four flag maps. The buffer constructor must read them back in exactly that
 * order and with the same per-value layout, or every later field is misread. handle then replaces,
 * rather than merges, the contents of each CLIENT_ map with the matching received map.
 */
package net.jalsanex.corewithstuff.network;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.NetworkEvent;
import net.jalsanex.corewithstuff.common.LayerCodec;
import net.jalsanex.corewithstuff.common.PlanetLayer;
import net.jalsanex.corewithstuff.common.PlanetManager;
import net.jalsanex.corewithstuff.common.PlanetRing;
import net.jalsanex.corewithstuff.common.RingCodec;
import net.jalsanex.corewithstuff.common.WorldPlanet;

public class PlanetSyncPacket {
    public final Map<ResourceLocation, ResourceLocation> skyboxes;
    public final Map<ResourceLocation, Double> gravities;
    public final Map<ResourceLocation, Boolean> oxygens;
    public final Map<ResourceLocation, Boolean> radiations;
    public final Map<ResourceLocation, Boolean> acidRains;
    public final Map<ResourceLocation, Boolean> burnings;
    /**
     * Each dimension maps to a list of planet bodies. For each body the encoder writes a fixed
     * sequence of fields, and the decoder lambda mirrors it one for one.
     */
    public final Map<ResourceLocation, List<WorldPlanet>> worldPlanets;
    public final Map<ResourceLocation, String> descriptions;
    public final Map<ResourceLocation, Boolean> bedWorks;
    public final Map<ResourceLocation, Boolean> noFallDamage;
    /** Per-dimension core skybox, custom lighting, distant structures and environment meteors flags. */
    public final List<Map<ResourceLocation, Boolean>> flags;

    /**
     * Leaves the four flag maps empty, so handle clears those client tables.
     */
    public PlanetSyncPacket(Map<ResourceLocation, ResourceLocation> skyboxes, Map<ResourceLocation, Double> gravities, Map<ResourceLocation, Boolean> oxygens, Map<ResourceLocation, Boolean> radiations, Map<ResourceLocation, Boolean> acidRains, Map<ResourceLocation, Boolean> burnings, Map<ResourceLocation, List<WorldPlanet>> worldPlanets, Map<ResourceLocation, String> descriptions, Map<ResourceLocation, Boolean> bedWorks, Map<ResourceLocation, Boolean> noFallDamage) {
        this(skyboxes, gravities, oxygens, radiations, acidRains, burnings, worldPlanets, descriptions, bedWorks, noFallDamage,
                Collections.emptyMap(), Collections.emptyMap(), Collections.emptyMap(), Collections.emptyMap());
    }

    public PlanetSyncPacket(Map<ResourceLocation, ResourceLocation> skyboxes, Map<ResourceLocation, Double> gravities, Map<ResourceLocation, Boolean> oxygens, Map<ResourceLocation, Boolean> radiations, Map<ResourceLocation, Boolean> acidRains, Map<ResourceLocation, Boolean> burnings, Map<ResourceLocation, List<WorldPlanet>> worldPlanets, Map<ResourceLocation, String> descriptions, Map<ResourceLocation, Boolean> bedWorks, Map<ResourceLocation, Boolean> noFallDamage,
                            Map<ResourceLocation, Boolean> coreSkybox, Map<ResourceLocation, Boolean> customLighting, Map<ResourceLocation, Boolean> distantStructures, Map<ResourceLocation, Boolean> environmentMeteors) {
        this.skyboxes = skyboxes; this.gravities = gravities; this.oxygens = oxygens; this.radiations = radiations; this.acidRains = acidRains; this.burnings = burnings; this.worldPlanets = worldPlanets; this.descriptions = descriptions; this.bedWorks = bedWorks; this.noFallDamage = noFallDamage;
        // This list order must match the PlanetManager list in handle, which pairs the maps by
        // index. List.of throws NullPointerException if any of the four maps is null.
        this.flags = List.of(coreSkybox, customLighting, distantStructures, environmentMeteors);
    }

    /**
     * In the shortest form, descriptions, bedWorks and noFallDamage become empty maps, and through
     * the chained constructor so do all four flag maps.
     */
    public PlanetSyncPacket(Map<ResourceLocation, ResourceLocation> skyboxes, Map<ResourceLocation, Double> gravities, Map<ResourceLocation, Boolean> oxygens, Map<ResourceLocation, Boolean> radiations, Map<ResourceLocation, Boolean> acidRains, Map<ResourceLocation, Boolean> burnings, Map<ResourceLocation, List<WorldPlanet>> worldPlanets) {
        this(skyboxes, gravities, oxygens, radiations, acidRains, burnings, worldPlanets, Collections.emptyMap(), Collections.emptyMap(), Collections.emptyMap());
    }

    public PlanetSyncPacket(FriendlyByteBuf buf) {
        this.skyboxes = buf.m_236847_(b -> b.m_130281_(), b -> b.m_130281_());
        this.gravities = buf.m_236847_(b -> b.m_130281_(), b -> b.readDouble());
        this.oxygens = buf.m_236847_(b -> b.m_130281_(), b -> b.readBoolean());
        this.radiations = buf.m_236847_(b -> b.m_130281_(), b -> b.readBoolean());
        this.acidRains = buf.m_236847_(b -> b.m_130281_(), b -> b.readBoolean());
        this.burnings = buf.m_236847_(b -> b.m_130281_(), b -> b.readBoolean());
        // Each planet list is rebuilt as an ArrayList, one body at a time, in the order the
        // encoder wrote.
        this.worldPlanets = buf.m_236847_(b -> b.m_130281_(), b -> b.m_236838_(ArrayList::new, e -> {
            ResourceLocation dest = e.m_130281_(); ResourceLocation tex = e.m_130281_();
            double x = e.readDouble(); double y = e.readDouble(); double z = e.readDouble();
            float size = e.readFloat(); int atmColor = e.readInt(); float atmThick = e.readFloat();
            float tiltX = e.readFloat(); float tiltY = e.readFloat(); float rotSpd = e.readFloat();
            boolean emiss = e.readBoolean(); int glowClr = e.readInt(); float glowRad = e.readFloat();
            // A presence boolean precedes the optional orbit target; false means the target is
            // null.
            ResourceLocation orbitPlanet = e.readBoolean() ? e.m_130281_() : null;
            float orbitSpeed = e.readFloat(); float orbitRadius = e.readFloat();
            
            // Rings and layers are delegated to RingCodec and LayerCodec. Their read and write
            // must consume the same bytes, or the remaining fields shift.
            List<PlanetRing> rings = RingCodec.read(e);
            List<PlanetLayer> layers = LayerCodec.read(e);
            float orbitPhase = e.readFloat(); float orbitInclination = e.readFloat();
            float landingScale = e.readFloat(); float shadowScale = e.readFloat();
            // Shape and state travel as their enum name with a 32-character limit, matching the
            // name() that toBytes writes, and are turned back with parse.
            PlanetLayer.Shape shape = PlanetLayer.Shape.parse(e.m_130136_(32));
            WorldPlanet.BodyState state = WorldPlanet.BodyState.parse(e.m_130136_(32));
            long stateStart = e.readLong(); int destruction = e.readInt();
            WorldPlanet planet = new WorldPlanet(dest, tex, x, y, z, size, rings, layers, atmColor, atmThick, tiltX, tiltY, rotSpd, emiss, glowClr, glowRad, orbitPlanet, orbitSpeed, orbitRadius,
                    orbitPhase, orbitInclination, landingScale, shadowScale, shape, state, stateStart, destruction);
            // Display name, galaxy and system each use a presence boolean plus a string of up to
            // 256 characters, in that order, matching the encoder's loop.
            planet.displayName(e.readBoolean() ? e.m_130136_(256) : null);
            planet.galaxy(e.readBoolean() ? e.m_130136_(256) : null);
            planet.system(e.readBoolean() ? e.m_130136_(256) : null);
            // The value returned by showsSkyBodies is what goes into the list, so that call must
            // hand back the planet.
            return planet.showsSkyBodies(e.readBoolean());
        }));
        // Descriptions allow up to 32767 characters. A null description was written as an empty
        // string, so it arrives as an empty string rather than null.
        this.descriptions = buf.m_236847_(b -> b.m_130281_(), b -> b.m_130136_(32767));
        this.bedWorks = buf.m_236847_(b -> b.m_130281_(), b -> b.readBoolean());
        this.noFallDamage = buf.m_236847_(b -> b.m_130281_(), b -> b.readBoolean());
        List<Map<ResourceLocation, Boolean>> read = new ArrayList<>();
        // Exactly four flag maps are read, matching the four that the constructors store.
        for (int i = 0; i < 4; i++) read.add(buf.m_236847_(b -> b.m_130281_(), b -> b.readBoolean()));
        this.flags = read;
    }

    public void toBytes(FriendlyByteBuf buf) {
        // Every map uses the same entry layout: the dimension id first, then the value in the form
        // that map needs.
        buf.m_236831_(skyboxes, (w, k) -> w.m_130085_(k), (w, v) -> w.m_130085_(v));
        buf.m_236831_(gravities, (w, k) -> w.m_130085_(k), (w, v) -> w.writeDouble(v));
        buf.m_236831_(oxygens, (w, k) -> w.m_130085_(k), (w, v) -> w.writeBoolean(v));
        buf.m_236831_(radiations, (w, k) -> w.m_130085_(k), (w, v) -> w.writeBoolean(v));
        buf.m_236831_(acidRains, (w, k) -> w.m_130085_(k), (w, v) -> w.writeBoolean(v));
        buf.m_236831_(burnings, (w, k) -> w.m_130085_(k), (w, v) -> w.writeBoolean(v));
        buf.m_236831_(worldPlanets, (w, k) -> w.m_130085_(k), (w, v) -> {
            w.m_236828_(v, (e, p) -> {
                e.m_130085_(p.destination); e.m_130085_(p.texture);
                e.writeDouble(p.x); e.writeDouble(p.y); e.writeDouble(p.z);
                e.writeFloat(p.size); e.writeInt(p.atmosphereColor); e.writeFloat(p.atmosphereThickness);
                e.writeFloat(p.tiltX); e.writeFloat(p.tiltY); e.writeFloat(p.rotationSpeed);
                e.writeBoolean(p.emissive); e.writeInt(p.glowColor); e.writeFloat(p.glowRadius);
                e.writeBoolean(p.orbitingPlanet != null);
                if (p.orbitingPlanet != null) e.m_130085_(p.orbitingPlanet);
                e.writeFloat(p.orbitSpeed);
                e.writeFloat(p.orbitRadius);
                RingCodec.write(e, p.rings);
                LayerCodec.write(e, p.layers);
                e.writeFloat(p.orbitPhase); e.writeFloat(p.orbitInclination);
                e.writeFloat(p.landingRadiusScale); e.writeFloat(p.shadowRadiusScale);
                e.m_130072_(p.bodyShape.name(), 32); e.m_130072_(p.bodyState.name(), 32);
                e.writeLong(p.bodyStateStartTick); e.writeInt(p.destructionDurationTicks);
                // For example, a null galaxy writes false and no string, while a named system
                // writes true followed by the name.
                for (String text : new String[] {p.displayName(), p.galaxy(), p.system()}) {
                    e.writeBoolean(text != null);
                    if (text != null) e.m_130072_(text, 256);
                }
                e.writeBoolean(p.showsSkyBodies());
            });
        });
        buf.m_236831_(descriptions, (w, k) -> w.m_130085_(k), (w, v) -> w.m_130070_(v == null ? "" : v));
        buf.m_236831_(bedWorks, (w, k) -> w.m_130085_(k), (w, v) -> w.writeBoolean(v));
        buf.m_236831_(noFallDamage, (w, k) -> w.m_130085_(k), (w, v) -> w.writeBoolean(v));
        // Writes each entry of flags in list order; the constructors always fill that list with
        // four maps.
        for (Map<ResourceLocation, Boolean> flag : flags) buf.m_236831_(flag, (w, k) -> w.m_130085_(k), (w, v) -> w.writeBoolean(v));
    }

    /**
     * There is no side check, so whichever side receives this packet overwrites PlanetManager's
     * CLIENT_ maps.
     */
    public boolean handle(Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> {
            // Clearing before putAll drops any dimension the packet leaves out, so each client
            // table ends up holding exactly what was sent.
            PlanetManager.CLIENT_GRAVITY.clear(); PlanetManager.CLIENT_GRAVITY.putAll(gravities);
            PlanetManager.CLIENT_OXYGEN.clear(); PlanetManager.CLIENT_OXYGEN.putAll(oxygens);
            PlanetManager.CLIENT_RADIATION.clear(); PlanetManager.CLIENT_RADIATION.putAll(radiations);
            PlanetManager.CLIENT_ACID_RAIN.clear(); PlanetManager.CLIENT_ACID_RAIN.putAll(acidRains);
            PlanetManager.CLIENT_BURNING.clear(); PlanetManager.CLIENT_BURNING.putAll(burnings);
            PlanetManager.CLIENT_WORLD_PLANETS.clear(); PlanetManager.CLIENT_WORLD_PLANETS.putAll(worldPlanets);
            PlanetManager.CLIENT_SKYBOXES.clear(); PlanetManager.CLIENT_SKYBOXES.putAll(skyboxes);
            PlanetManager.CLIENT_DESCRIPTIONS.clear(); PlanetManager.CLIENT_DESCRIPTIONS.putAll(descriptions);
            PlanetManager.CLIENT_BED_WORKS.clear(); PlanetManager.CLIENT_BED_WORKS.putAll(bedWorks);
            PlanetManager.CLIENT_NO_FALL_DAMAGE.clear(); PlanetManager.CLIENT_NO_FALL_DAMAGE.putAll(noFallDamage);
            // Pairs with flags by index: 0 core skybox, 1 custom lighting, 2 distant structures, 3
            // environment meteors.
            List<Map<ResourceLocation, Boolean>> client = List.of(PlanetManager.CLIENT_USE_CORE_SKYBOX, PlanetManager.CLIENT_CUSTOM_LIGHTING,
                    PlanetManager.CLIENT_DISTANT_STRUCTURES, PlanetManager.CLIENT_ENVIRONMENT_METEORS);
            for (int i = 0; i < client.size(); i++) { client.get(i).clear(); client.get(i).putAll(flags.get(i)); }
        });
        // Marked handled immediately; the map updates run later in the queued work.
        context.setPacketHandled(true);
        return true;
    }
}
