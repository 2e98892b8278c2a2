/*
 * Carries a Space Studio save from client to server as seven entry lists plus a flag marking the
 * final packet of a save. The sender calls split, which measures the serialized size and either
 * returns one packet or spreads entries across several packets through Packer and Bucket. toBytes
 * writes each list as a capped count followed by its entries, and the buffer constructor reads
 * them back in the same order. On the server, handle runs on the work queue, checks permission,
 * assigns black-hole ids and saves each packet's lists as it arrives. Only the packet flagged last
 * confirms to the player and triggers a datapack reload.
 */
package net.jalsanex.corewithstuff.network;

import io.netty.buffer.Unpooled;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.jalsanex.corewithstuff.common.BodyOverride;
import net.jalsanex.corewithstuff.common.DimensionOverride;
import net.jalsanex.corewithstuff.common.LayerCodec;
import net.jalsanex.corewithstuff.common.PlanetLayer;
import net.jalsanex.corewithstuff.common.PlanetRing;
import net.jalsanex.corewithstuff.common.RingCodec;
import net.jalsanex.corewithstuff.common.SkySettings;
import net.jalsanex.corewithstuff.common.SpaceStudioStorage;
import net.jalsanex.corewithstuff.common.StudioBody;
import net.jalsanex.corewithstuff.common.cosmic.BlackHoleOverride;
import net.jalsanex.corewithstuff.common.cosmic.GalaxyOverride;

public final class C2SSaveSpaceStudioPacket {
    /**
     * Per-list cap on both sides: toBytes writes at most this many entries of each list, and the
     * reading constructor clamps each received count to it, so a count of 10000 yields a 512-slot
     * list and 512 loop passes.
     */
    private static final int MAX_ENTRIES = 512;

    /**
     * Every list field is non-null after construction: null arguments become empty immutable
     * lists, and the reading constructor fills fresh ArrayLists.
     */
    private final List<BodyOverride> bodies;
    private final List<GalaxyOverride> galaxies;
    private final List<StudioBody> created;
    private final List<BlackHoleOverride> blackHoles;
    private final List<DimensionOverride> dimensions;

    private final List<SkySettings> skies;
    private final List<net.jalsanex.corewithstuff.common.cosmic.GalaxyDefinition> createdGalaxies;

    /**
     * True on a packet that ends a save; handle skips the confirmation and reload for the others.
     * Every public constructor sets it to true, so a packet built directly is treated as a
     * complete save.
     */
    private final boolean last;

    /** Sections left out are sent as empty lists. */
    public C2SSaveSpaceStudioPacket(List<BodyOverride> bodies, List<GalaxyOverride> galaxies, List<StudioBody> created) {
        // Passes null for black holes, dimensions and skies, which the private constructor turns
        // into empty lists.
        this(bodies, galaxies, created, null, null, null);
    }

    /** Created galaxies left out are sent as an empty list. */
    public C2SSaveSpaceStudioPacket(List<BodyOverride> bodies, List<GalaxyOverride> galaxies, List<StudioBody> created, List<BlackHoleOverride> blackHoles, List<DimensionOverride> dimensions, List<SkySettings> skies) {
        this(bodies, galaxies, created, blackHoles, dimensions, skies, null);
    }

    public C2SSaveSpaceStudioPacket(List<BodyOverride> bodies, List<GalaxyOverride> galaxies, List<StudioBody> created, List<BlackHoleOverride> blackHoles, List<DimensionOverride> dimensions, List<SkySettings> skies, List<net.jalsanex.corewithstuff.common.cosmic.GalaxyDefinition> createdGalaxies) {
        this(bodies, galaxies, created, blackHoles, dimensions, skies, createdGalaxies, true);
    }

    /**
     * Keeps the given lists by reference, so a packet made from a Bucket reads that bucket's live
     * lists.
     */
    private C2SSaveSpaceStudioPacket(List<BodyOverride> bodies, List<GalaxyOverride> galaxies, List<StudioBody> created, List<BlackHoleOverride> blackHoles, List<DimensionOverride> dimensions, List<SkySettings> skies, List<net.jalsanex.corewithstuff.common.cosmic.GalaxyDefinition> createdGalaxies, boolean last) {
        this.last = last;
        this.bodies = bodies == null ? List.of() : bodies;
        this.galaxies = galaxies == null ? List.of() : galaxies;
        this.created = created == null ? List.of() : created;
        this.blackHoles = blackHoles == null ? List.of() : blackHoles;
        this.dimensions = dimensions == null ? List.of() : dimensions;

        this.skies = skies == null ? List.of() : skies;
        this.createdGalaxies = createdGalaxies == null ? List.of() : createdGalaxies;
    }

    /** Largest serialized payload one packet may carry. */
    private static final int CHUNK_BUDGET = 24000;

    /**
     * Reads fields in exactly the order toBytes writes them; each entry's layout, presence flags
     * included, must stay in step with its writer, or every later field and section is misread.
     */
    public C2SSaveSpaceStudioPacket(FriendlyByteBuf buffer) {
        // The count written by m_130130_ is read back with m_130242_; capping it at MAX_ENTRIES
        // also bounds the initial ArrayList capacity.
        int bodyCount = Math.min(MAX_ENTRIES, buffer.m_130242_());
        List<BodyOverride> readBodies = new ArrayList<>(bodyCount);
        for (int i = 0; i < bodyCount; i++) {
            ResourceLocation destination = buffer.m_130281_();
            double bx = buffer.readDouble(); double by = buffer.readDouble(); double bz = buffer.readDouble();
            float bsize = buffer.readFloat(); float btiltX = buffer.readFloat(); float btiltY = buffer.readFloat(); float bspin = buffer.readFloat();
            boolean bemissive = buffer.readBoolean(); float batmo = buffer.readFloat();
            float borbR = buffer.readFloat(); float borbS = buffer.readFloat(); float borbP = buffer.readFloat();
            float borbI = buffer.readFloat(); int bglow = buffer.readInt(); float bglowR = buffer.readFloat(); int batmoColor = buffer.readInt();
            // The shape travels as its enum name with a limit of 32, the same limit toBytes passes
            // when writing it.
            PlanetLayer.Shape bshape = PlanetLayer.Shape.parse(buffer.m_130136_(32));
            ResourceLocation btexture = buffer.m_130281_();
            // Rings, landing scale, shadow scale and layers each sit behind a presence flag, so an
            // absent value arrives as null instead of a default.
            List<PlanetRing> brings = buffer.readBoolean() ? RingCodec.read(buffer) : null;
            // Two flags separate three states: parent not set (false), set to no parent (true then
            // false, leaving bparent null), and set to a planet (true, true, then its id).
            boolean bparentSet = buffer.readBoolean();
            ResourceLocation bparent = null;
            if (bparentSet && buffer.readBoolean()) {
                bparent = buffer.m_130281_();
            }
            Float blanding = buffer.readBoolean() ? Float.valueOf(buffer.readFloat()) : null;
            Float bshadow = buffer.readBoolean() ? Float.valueOf(buffer.readFloat()) : null;
            List<PlanetLayer> blayers = buffer.readBoolean() ? LayerCodec.read(buffer) : null;
            // Optional naming on the body itself.
            String bDisplayName = optionalString(buffer);
            String bGalaxy = optionalString(buffer);
            String bSystem = optionalString(buffer);
            // The numeric fields come back as concrete values, because toBytes replaced nulls with
            // defaults such as 0.0 for positions and 1.0 for size. An unset field therefore
            // arrives as that default rather than null.
            readBodies.add(new BodyOverride(destination, bx, by, bz, bsize, btiltX, btiltY, bspin, bemissive, batmo, borbR, borbS, borbP, borbI, bglow, bglowR, batmoColor, bshape, btexture, brings, bparentSet, bparent, blanding, bshadow, blayers, bDisplayName, bGalaxy, bSystem));
        }
        this.bodies = readBodies;

        int galaxyCount = Math.min(MAX_ENTRIES, buffer.m_130242_());
        List<GalaxyOverride> readGalaxies = new ArrayList<>(galaxyCount);
        for (int i = 0; i < galaxyCount; i++) {
            ResourceLocation id = buffer.m_130281_();
            // Java evaluates arguments left to right, so their order here is the wire order;
            // moving one argument changes which buffer value it receives.
            readGalaxies.add(new GalaxyOverride(
                    id, buffer.readDouble(), buffer.readDouble(), buffer.readDouble(), buffer.readFloat(),
                    buffer.readInt(), buffer.readInt(), buffer.readInt(),
                    net.jalsanex.corewithstuff.common.cosmic.GalaxyDefinition.Type.parse(buffer.m_130136_(64)),
                    buffer.readFloat(), buffer.readFloat(), buffer.readInt(), buffer.readFloat(), buffer.readFloat(),
                    buffer.readDouble(), net.jalsanex.corewithstuff.common.cosmic.GalaxyDefinition.SystemExitMode.parse(buffer.m_130136_(64)),
                    buffer.readDouble(), buffer.readDouble(), buffer.readDouble()));
        }
        this.galaxies = readGalaxies;

        // Created bodies carry shape and rings with no presence flag, so both are always on the
        // wire, unlike in the overrides above.
        int createdCount = Math.min(MAX_ENTRIES, buffer.m_130242_());
        List<StudioBody> readCreated = new ArrayList<>(createdCount);
        for (int i = 0; i < createdCount; i++) {
            // The three ids are read in the order toBytes writes id, host and texture; the
            // orbiting planet is the only field behind a presence flag before the shape.
            readCreated.add(new StudioBody(
                    buffer.m_130281_(), buffer.m_130281_(), buffer.m_130281_(),
                    buffer.readDouble(), buffer.readDouble(), buffer.readDouble(), buffer.readFloat(), buffer.readFloat(), buffer.readFloat(), buffer.readFloat(),
                    buffer.readBoolean(), buffer.readInt(), buffer.readFloat(), buffer.readInt(), buffer.readFloat(),
                    buffer.readBoolean() ? buffer.m_130281_() : null, buffer.readFloat(), buffer.readFloat(), buffer.readFloat(), buffer.readFloat(),
                    // Body shape and rings.
                    PlanetLayer.Shape.parse(buffer.m_130136_(32)), RingCodec.read(buffer),
                    // Optional display name, galaxy and system.
                    optionalString(buffer), optionalString(buffer), optionalString(buffer)));
        }
        this.created = readCreated;

        // Black-hole list.
        int holeCount = Math.min(MAX_ENTRIES, buffer.m_130242_());
        List<BlackHoleOverride> readHoles = new ArrayList<>(holeCount);
        for (int i = 0; i < holeCount; i++) {
            ResourceLocation dimension = buffer.m_130281_();
            double hx = buffer.readDouble();
            double hy = buffer.readDouble();
            double hz = buffer.readDouble();
            float scale = buffer.readFloat();
            float htiltX = buffer.readFloat();
            float htiltZ = buffer.readFloat();
            float hyaw = buffer.readFloat();
            float hspin = buffer.readFloat();
            int seed = buffer.readInt();
            int disk = buffer.readInt();
            // Position randomization and relocation period.
            boolean randomize = buffer.readBoolean();
            // The relocation period is read with m_130242_, pairing with the m_130130_ write in
            // toBytes, the same pair the counts use.
            int relocate = buffer.m_130242_();
            boolean hidden = buffer.readBoolean();
            // The id is resolved on the server from the dimension, so none is sent.
            readHoles.add(new BlackHoleOverride(null, dimension, hx, hy, hz, randomize, relocate, scale, htiltX, htiltZ, hyaw, hspin, seed, disk, hidden));
        }
        this.blackHoles = readHoles;

        // Dimension-override list.
        int dimensionCount = Math.min(MAX_ENTRIES, buffer.m_130242_());
        // Dimension entries use the same two-flag scheme for the skybox that bodies use for their
        // orbit parent, followed by eleven optional values that decode to null when absent.
        List<DimensionOverride> readDimensions = new ArrayList<>(dimensionCount);
        for (int i = 0; i < dimensionCount; i++) {
            ResourceLocation dimension = buffer.m_130281_();
            boolean skyboxSet = buffer.readBoolean();
            ResourceLocation skybox = null;
            if (skyboxSet && buffer.readBoolean()) {
                skybox = buffer.m_130281_();
            }
            readDimensions.add(new DimensionOverride(
                    dimension,
                    skyboxSet, skybox,
                    optionalBool(buffer), optionalDouble(buffer),
                    optionalBool(buffer), optionalBool(buffer), optionalBool(buffer), optionalBool(buffer), optionalBool(buffer), optionalBool(buffer),
                    optionalBool(buffer), optionalBool(buffer), optionalBool(buffer)));
        }
        this.dimensions = readDimensions;

        // Per-dimension sky definitions.
        int skyCount = Math.min(MAX_ENTRIES, buffer.m_130242_());
        List<SkySettings> readSkies = new ArrayList<>(skyCount);
        for (int i = 0; i < skyCount; i++) {
            ResourceLocation dimension = buffer.m_130281_();
            // The dimension id precedes each sky payload on the wire and is reattached through
            // withDimension after SkySettings.read.
            readSkies.add(SkySettings.read(buffer).withDimension(dimension));
        }
        this.skies = readSkies;

        // Newly created galaxies.
        int createdGalaxyCount = Math.min(MAX_ENTRIES, buffer.m_130242_());
        List<net.jalsanex.corewithstuff.common.cosmic.GalaxyDefinition> readCreatedGalaxies = new ArrayList<>(createdGalaxyCount);
        for (int i = 0; i < createdGalaxyCount; i++) {
            // Created galaxies are encoded entirely by GalaxyCodec, so this section's wire format
            // follows that codec.
            readCreatedGalaxies.add(net.jalsanex.corewithstuff.common.cosmic.GalaxyCodec.read(buffer));
        }
        this.createdGalaxies = readCreatedGalaxies;
        // The last flag is the trailing field, read after all seven lists.
        last = buffer.readBoolean();
    }

    /** Splits one save into packets that each stay within {@link #CHUNK_BUDGET} where possible.
     *  Only the final packet is flagged {@code last}. */
    public static List<C2SSaveSpaceStudioPacket> split(List<BodyOverride> bodies, List<GalaxyOverride> galaxies, List<StudioBody> created, List<BlackHoleOverride> blackHoles, List<DimensionOverride> dimensions, List<SkySettings> skies, List<net.jalsanex.corewithstuff.common.cosmic.GalaxyDefinition> createdGalaxies) {
        // The public constructor marks this candidate last, so when it fits, the whole save goes
        // as a single final packet.
        C2SSaveSpaceStudioPacket whole = new C2SSaveSpaceStudioPacket(bodies, galaxies, created, blackHoles, dimensions, skies, createdGalaxies);
        // measure serializes the candidate in full; a save at or under 24000 bytes is not split.
        if (measure(whole) <= CHUNK_BUDGET) {
            return List.of(whole);
        }
        // Sections are packed in this order, not wire order, and one packet may hold the tail of
        // one section and the head of the next, for example the last bodies and the first created
        // bodies.
        Packer packer = new Packer();
        packer.add(bodies, bucket -> bucket.bodies);
        packer.add(created, bucket -> bucket.created);
        packer.add(createdGalaxies, bucket -> bucket.createdGalaxies);
        packer.add(galaxies, bucket -> bucket.galaxies);
        packer.add(blackHoles, bucket -> bucket.blackHoles);
        packer.add(dimensions, bucket -> bucket.dimensions);
        packer.add(skies, bucket -> bucket.skies);
        return packer.finish();
    }

    /**
     * Returns the exact byte size toBytes produces by writing into a throwaway unpooled buffer.
     */
    private static int measure(C2SSaveSpaceStudioPacket packet) {
        FriendlyByteBuf buffer = new FriendlyByteBuf(Unpooled.buffer());
        try {
            packet.toBytes(buffer);
            return buffer.readableBytes();
        } finally {
            // Releasing in finally frees the buffer even if toBytes throws.
            buffer.release();
        }
    }

    /** One accumulating packet under construction. */
    private static final class Bucket {
        /**
         * Each section starts as its own mutable list, which Packer appends to through the section
         * accessor passed to add.
         */
        private final List<BodyOverride> bodies = new ArrayList<>();
        private final List<GalaxyOverride> galaxies = new ArrayList<>();
        private final List<StudioBody> created = new ArrayList<>();
        private final List<BlackHoleOverride> blackHoles = new ArrayList<>();
        private final List<DimensionOverride> dimensions = new ArrayList<>();
        private final List<SkySettings> skies = new ArrayList<>();
        private final List<net.jalsanex.corewithstuff.common.cosmic.GalaxyDefinition> createdGalaxies = new ArrayList<>();

        /**
         * True only while no section holds an entry; Packer uses it to tell a lone oversized entry
         * from a full bucket and to drop a trailing empty bucket.
         */
        private boolean isEmpty() {
            return bodies.isEmpty() && galaxies.isEmpty() && created.isEmpty() && blackHoles.isEmpty()
                    && dimensions.isEmpty() && skies.isEmpty() && createdGalaxies.isEmpty();
        }

        /**
         * Builds a packet over this bucket's lists, so measuring and the final packet reflect the
         * entries added so far.
         */
        private C2SSaveSpaceStudioPacket packet(boolean last) {
            return new C2SSaveSpaceStudioPacket(bodies, galaxies, created, blackHoles, dimensions, skies, createdGalaxies, last);
        }
    }

    /**
     * Fills buckets greedily. Each entry goes into the current bucket, the bucket is measured, and
     * on overflow the entry moves to a fresh bucket; finished buckets are kept in order in
     * buckets.
     */
    private static final class Packer {
        private final List<Bucket> buckets = new ArrayList<>();
        private Bucket current = new Bucket();

        /**
         * The section function picks the matching list of a bucket, which lets one loop serve
         * every entry type. It is applied to current on each pass because current changes when a
         * bucket fills.
         */
        private <T> void add(List<T> source, java.util.function.Function<Bucket, List<T>> section) {
            // A null section adds nothing, and null entries inside a section are skipped below.
            if (source == null) {
                return;
            }
            for (T entry : source) {
                if (entry == null) {
                    continue;
                }
                List<T> target = section.apply(current);
                target.add(entry);
                // Every added entry re-serializes the whole bucket, so each step costs more as the
                // bucket grows. Passing false here does not change the size, since the flag is one
                // byte either way.
                if (measure(current.packet(false)) <= CHUNK_BUDGET) {
                    continue;
                }
                // The overflowing entry is the one just appended, so removing the last element
                // restores the bucket to its size before this step.
                target.remove(target.size() - 1);
                // Example: an entry measuring 30000 bytes on its own fits no bucket, so it stays
                // in the empty bucket. The next entry then overflows and closes that bucket,
                // leaving the large entry in a packet by itself.
                if (current.isEmpty()) {
                    // A single oversized entry cannot become smaller by being moved; send it
                    // alone rather than loop forever.
                    target.add(entry);
                    continue;
                }
                // Closes the full bucket and starts a new one holding just this entry. The entry
                // is not re-measured, so if it is oversized, the next entry pushes it out alone.
                buckets.add(current);
                current = new Bucket();
                section.apply(current).add(entry);
            }
        }

        /**
         * Flags only the final bucket as last, so handle confirms and reloads once per save; if no
         * entry was packed, the result is an empty list.
         */
        private List<C2SSaveSpaceStudioPacket> finish() {
            if (!current.isEmpty()) {
                buckets.add(current);
            }
            List<C2SSaveSpaceStudioPacket> chunks = new ArrayList<>(buckets.size());
            for (int i = 0; i < buckets.size(); i++) {
                chunks.add(buckets.get(i).packet(i == buckets.size() - 1));
            }
            return chunks;
        }
    }

    /**
     * Optional values use a presence flag then the value; absent reads as null, so a Boolean
     * carries three states.
     */
    private static Boolean optionalBool(FriendlyByteBuf buffer) { return buffer.readBoolean() ? buffer.readBoolean() : null; }

    private static Double optionalDouble(FriendlyByteBuf buffer) { return buffer.readBoolean() ? buffer.readDouble() : null; }

    /** Optional string: a presence flag followed by the (bounded) text. */
    private static String optionalString(FriendlyByteBuf buffer) { return buffer.readBoolean() ? buffer.m_130136_(256) : null; }

    /**
     * Mirrors optionalBool: a lone false for null, otherwise true followed by the value.
     */
    private static void writeOptionalBool(FriendlyByteBuf buffer, Boolean value) { buffer.writeBoolean(value != null); if (value != null) buffer.writeBoolean(value); }

    private static void writeOptionalDouble(FriendlyByteBuf buffer, Double value) { buffer.writeBoolean(value != null); if (value != null) buffer.writeDouble(value); }

    /**
     * Uses the limit 256, the same one optionalString passes when reading.
     */
    private static void writeOptionalString(FriendlyByteBuf buffer, String value) { buffer.writeBoolean(value != null); if (value != null) buffer.m_130072_(value, 256); }

    public void toBytes(FriendlyByteBuf buffer) {
        // Writes the capped count first, and the written counter below stops the loop at the same
        // cap. For 600 bodies the count is 512 and the loop breaks when written reaches 512, so
        // the entries sent always match the count.
        buffer.m_130130_(Math.min(MAX_ENTRIES, bodies.size()));
        int written = 0;
        for (BodyOverride override : bodies) {
            if (written++ >= MAX_ENTRIES) break;
            buffer.m_130085_(override.destination);
            // Null numeric fields are written as fixed defaults so the record always has a value
            // in every slot; the reader cannot tell an unset field from one set to the default.
            buffer.writeDouble(override.x == null ? 0.0D : override.x);
            buffer.writeDouble(override.y == null ? 0.0D : override.y);
            buffer.writeDouble(override.z == null ? 0.0D : override.z);
            buffer.writeFloat(override.size == null ? 1.0F : override.size);
            buffer.writeFloat(override.tiltX == null ? 0.0F : override.tiltX);
            buffer.writeFloat(override.tiltY == null ? 0.0F : override.tiltY);
            buffer.writeFloat(override.rotationSpeed == null ? 0.0F : override.rotationSpeed);
            buffer.writeBoolean(override.emissive != null && override.emissive);
            buffer.writeFloat(override.atmosphereThickness == null ? 0.0F : override.atmosphereThickness);
            buffer.writeFloat(override.orbitRadius == null ? 0.0F : override.orbitRadius);
            buffer.writeFloat(override.orbitSpeed == null ? 0.0F : override.orbitSpeed);
            buffer.writeFloat(override.orbitPhase == null ? 0.0F : override.orbitPhase);
            buffer.writeFloat(override.orbitInclination == null ? 0.0F : override.orbitInclination);
            // Glow colour and glow radius default to -1 and 1.0 when unset, not to zero.
            buffer.writeInt(override.glowColor == null ? -1 : override.glowColor);
            buffer.writeFloat(override.glowRadius == null ? 1.0F : override.glowRadius);
            buffer.writeInt(override.atmosphereColor == null ? 0 : override.atmosphereColor);
            // A missing shape is sent as the name of INHERIT and a missing texture as
            // PlanetLayer.DEFAULT_TEXTURE, so neither is null on the wire.
            buffer.m_130072_(override.bodyShape == null ? net.jalsanex.corewithstuff.common.PlanetLayer.Shape.INHERIT.name() : override.bodyShape.name(), 32);
            buffer.m_130085_(override.texture == null ? net.jalsanex.corewithstuff.common.PlanetLayer.DEFAULT_TEXTURE : override.texture);
            buffer.writeBoolean(override.rings != null);
            if (override.rings != null) RingCodec.write(buffer, override.rings);
            // orbitParentSet decides whether the inner presence flag is written at all, matching
            // the two-flag read in the constructor.
            buffer.writeBoolean(override.orbitParentSet);
            if (override.orbitParentSet) {
                buffer.writeBoolean(override.orbitingPlanet != null);
                if (override.orbitingPlanet != null) buffer.m_130085_(override.orbitingPlanet);
            }
            buffer.writeBoolean(override.landingRadiusScale != null);
            if (override.landingRadiusScale != null) buffer.writeFloat(override.landingRadiusScale);
            buffer.writeBoolean(override.shadowRadiusScale != null);
            if (override.shadowRadiusScale != null) buffer.writeFloat(override.shadowRadiusScale);
            // Surface layer stack.
            buffer.writeBoolean(override.layers != null);
            if (override.layers != null) LayerCodec.write(buffer, override.layers);
            // Optional naming on the body itself.
            writeOptionalString(buffer, override.displayName);
            writeOptionalString(buffer, override.galaxy);
            writeOptionalString(buffer, override.system);
        }
        buffer.m_130130_(Math.min(MAX_ENTRIES, galaxies.size()));
        written = 0;
        for (GalaxyOverride override : galaxies) {
            if (written++ >= MAX_ENTRIES) break;
            buffer.m_130085_(override.id);
            // Position, size, colours, type and the shape values are written directly; only the
            // fields below are null-checked.
            buffer.writeDouble(override.x); buffer.writeDouble(override.y); buffer.writeDouble(override.z);
            buffer.writeFloat(override.size);
            buffer.writeInt(override.primaryColor); buffer.writeInt(override.secondaryColor); buffer.writeInt(override.coreColor);
            buffer.m_130072_(override.type.name(), 64);
            buffer.writeFloat(override.rotationSpeed); buffer.writeFloat(override.tilt);
            buffer.writeInt(override.armCount); buffer.writeFloat(override.brightness); buffer.writeFloat(override.seed);
            // enterRadius, exit radius, exit height and entry distance default to 0.0 when null,
            // and a null exit mode is sent as BUTTON.
            buffer.writeDouble(override.enterRadius == null ? 0.0D : override.enterRadius);
            buffer.m_130072_(override.systemExitMode == null ? net.jalsanex.corewithstuff.common.cosmic.GalaxyDefinition.SystemExitMode.BUTTON.name() : override.systemExitMode.name(), 64);
            buffer.writeDouble(override.systemExitRadius == null ? 0.0D : override.systemExitRadius);
            buffer.writeDouble(override.systemExitHeight == null ? 0.0D : override.systemExitHeight);
            buffer.writeDouble(override.systemEntryDistance == null ? 0.0D : override.systemEntryDistance);
        }
        buffer.m_130130_(Math.min(MAX_ENTRIES, created.size()));
        written = 0;
        for (StudioBody body : created) {
            if (written++ >= MAX_ENTRIES) break;
            // Created bodies write their three ids with no presence flag, in the order the
            // constructor reads them.
            buffer.m_130085_(body.id); buffer.m_130085_(body.host); buffer.m_130085_(body.texture);
            buffer.writeDouble(body.x); buffer.writeDouble(body.y); buffer.writeDouble(body.z);
            buffer.writeFloat(body.size); buffer.writeFloat(body.tiltX); buffer.writeFloat(body.tiltY); buffer.writeFloat(body.rotationSpeed);
            buffer.writeBoolean(body.emissive);
            buffer.writeInt(body.glowColor); buffer.writeFloat(body.glowRadius); buffer.writeInt(body.atmosphereColor);
            buffer.writeFloat(body.atmosphereThickness);
            // The orbiting planet is the only optional field of a created body before its shape.
            buffer.writeBoolean(body.orbitingPlanet != null);
            if (body.orbitingPlanet != null) buffer.m_130085_(body.orbitingPlanet);
            buffer.writeFloat(body.orbitSpeed); buffer.writeFloat(body.orbitRadius);
            buffer.writeFloat(body.orbitPhase); buffer.writeFloat(body.orbitInclination);
            // Body shape and rings.
            buffer.m_130072_(body.bodyShape.name(), 32);
            // Rings are written without a presence flag, matching the unconditional RingCodec.read
            // in the constructor.
            RingCodec.write(buffer, body.rings);
            // Optional display name, galaxy and system.
            writeOptionalString(buffer, body.displayName);
            writeOptionalString(buffer, body.galaxy);
            writeOptionalString(buffer, body.system);
        }

        buffer.m_130130_(Math.min(MAX_ENTRIES, blackHoles.size()));
        written = 0;
        for (BlackHoleOverride hole : blackHoles) {
            if (written++ >= MAX_ENTRIES) break;
            // The black hole's id is not written; handle assigns one on the server.
            buffer.m_130085_(hole.dimension);
            buffer.writeDouble(hole.x == null ? 0.0D : hole.x);
            buffer.writeDouble(hole.y == null ? 0.0D : hole.y);
            buffer.writeDouble(hole.z == null ? 0.0D : hole.z);
            buffer.writeFloat(hole.visualScale == null ? 1.0F : hole.visualScale);
            buffer.writeFloat(hole.tiltX == null ? 0.0F : hole.tiltX);
            buffer.writeFloat(hole.tiltZ == null ? 0.0F : hole.tiltZ);
            buffer.writeFloat(hole.yaw == null ? 0.0F : hole.yaw);
            buffer.writeFloat(hole.spin == null ? 0.0F : hole.spin);
            buffer.writeInt(hole.meshSeed == null ? 0 : hole.meshSeed);
            // diskColor defaults to -19620 when null, while meshSeed defaults to 0 and visualScale
            // to 1.0.
            buffer.writeInt(hole.diskColor == null ? -19620 : hole.diskColor);
            buffer.writeBoolean(hole.randomizePosition);
            // relocatePeriodTicks is written with m_130130_, the method used for the counts, and
            // read back with m_130242_.
            buffer.m_130130_(hole.relocatePeriodTicks);
            buffer.writeBoolean(hole.hidden);
        }

        buffer.m_130130_(Math.min(MAX_ENTRIES, dimensions.size()));
        written = 0;
        for (DimensionOverride override : dimensions) {
            if (written++ >= MAX_ENTRIES) break;
            buffer.m_130085_(override.dimension);
            // Same two-level flag as orbit parents: a false skyboxSet writes nothing more, while
            // true adds a flag for whether a texture follows.
            buffer.writeBoolean(override.skyboxSet);
            if (override.skyboxSet) {
                buffer.writeBoolean(override.skyboxTexture != null);
                if (override.skyboxTexture != null) buffer.m_130085_(override.skyboxTexture);
            }
            // Eleven optional values follow in a fixed order that the constructor reads
            // positionally into the DimensionOverride arguments, so both lists must keep the same
            // order.
            writeOptionalBool(buffer, override.useCoreSkybox);
            writeOptionalDouble(buffer, override.gravity);
            writeOptionalBool(buffer, override.hasOxygen);
            writeOptionalBool(buffer, override.hasRadiation);
            writeOptionalBool(buffer, override.hasAcidRain);
            writeOptionalBool(buffer, override.isBurning);
            writeOptionalBool(buffer, override.bedWorks);
            writeOptionalBool(buffer, override.negatesFallDamage);
            writeOptionalBool(buffer, override.customLighting);
            writeOptionalBool(buffer, override.environmentMeteors);
            writeOptionalBool(buffer, override.distantStructures);
        }

        buffer.m_130130_(Math.min(MAX_ENTRIES, skies.size()));
        written = 0;
        for (SkySettings sky : skies) {
            if (written++ >= MAX_ENTRIES) break;
            // The dimension id goes ahead of the sky payload because the reader rebuilds the
            // settings with SkySettings.read and then attaches the id.
            buffer.m_130085_(sky.dimension);
            sky.write(buffer);
        }

        buffer.m_130130_(Math.min(MAX_ENTRIES, createdGalaxies.size()));
        written = 0;
        for (net.jalsanex.corewithstuff.common.cosmic.GalaxyDefinition galaxy : createdGalaxies) {
            if (written++ >= MAX_ENTRIES) break;
            net.jalsanex.corewithstuff.common.cosmic.GalaxyCodec.write(buffer, galaxy);
        }
        // Written last, after every list, matching the final read in the constructor.
        buffer.writeBoolean(last);
    }

    /**
     * Runs once per received packet. The save step happens for every chunk, while the confirmation
     * and reload wait for the packet flagged last.
     */
    public void handle(Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        // enqueueWork defers the body to the server's main thread, where the player and server
        // state are used.
        context.enqueueWork(() -> {
            // With no sending player, the queued work does nothing and the packet is still marked
            // handled.
            ServerPlayer player = context.getSender();
            if (player == null) return;
            // Saving Space Studio changes requires permission level 2.
            if (!player.m_20310_(2)) {
                player.m_213846_(net.minecraft.network.chat.Component.m_237113_("§cYou need permission level 2 to save Space Studio changes."));
                return;
            }
            // This server is used for both the storage save and the reload below.
            net.minecraft.server.MinecraftServer server = player.f_8924_;

            // Reuse an existing hole's id for the dimension, otherwise derive one from the
            // dimension id with '/' replaced by '_'.
            List<BlackHoleOverride> resolvedHoles = new ArrayList<>();
            // Entries with no dimension are dropped, since the id is derived from it.
            for (BlackHoleOverride hole : blackHoles) {
                if (hole == null || hole.dimension == null) continue;
                BlackHoleOverride existing = net.jalsanex.corewithstuff.common.cosmic.CosmicManager.blackHoleFor(hole.dimension);
                // Example: with no stored hole for dimension example:space/inner, the id becomes
                // example:space_inner; if CosmicManager already returns a hole with an id for that
                // dimension, that id is used instead.
                ResourceLocation holeId = existing != null && existing.id != null
                        ? existing.id
                        : new ResourceLocation(hole.dimension.m_135827_(), hole.dimension.m_135815_().replace('/', '_'));
                // Copies every other field unchanged; only the id differs from the received entry.
                resolvedHoles.add(new BlackHoleOverride(holeId, hole.dimension, hole.x, hole.y, hole.z,
                        hole.randomizePosition, hole.relocatePeriodTicks,
                        hole.visualScale, hole.tiltX, hole.tiltZ, hole.yaw, hole.spin, hole.meshSeed, hole.diskColor, hole.hidden));
            }

            // Each chunk's lists are passed to save as they arrive, so a multi-packet save runs
            // save once per packet.
            SpaceStudioStorage.Result result = SpaceStudioStorage.save(server, bodies, galaxies, created, resolvedHoles, dimensions, skies, createdGalaxies);
            // A failed chunk reports its message and skips the confirmation and reload even if it
            // is the last packet. Later packets of the same save are still handled on their own.
            if (!result.success()) {
                player.m_213846_(net.minecraft.network.chat.Component.m_237113_("§cSave failed: " + result.message()));
                return;
            }

            // One save can arrive as several packets; the confirmation and the reload wait
            // for the last one instead of running once per packet.
            if (!last) {
                return;
            }
            // Reached only for the last packet after a successful save; the message shown comes
            // from this final chunk's result.
            player.m_213846_(net.minecraft.network.chat.Component.m_237113_("§a" + result.message()));

            // Regenerate the pack and reload; tell the player if the reload fails.
            SpaceStudioStorage.reloadWithPack(server, error -> player.m_213846_(net.minecraft.network.chat.Component.m_237113_("§eSaved, but the datapack reload failed. Run /reload.")));
        });
        // Marked handled right away, before the queued work runs.
        context.setPacketHandled(true);
    }
}
